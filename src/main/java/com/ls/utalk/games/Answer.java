package com.ls.utalk.games;

/**
 * One card's answer: the word id it shows, whether it is the word asked for, and whether it has
 * been answered (closed) already.
 */
public class Answer {

	private String id;
	private boolean correct;
	private boolean answered;

	private Answer(final String id, final boolean correct) {
		this.id = id;
		this.correct = correct;
	}

	public static Answer createRightAnswer(final String id) {
		return new Answer(id, true);
	}

	public static Answer createWrongAnswer(final String id) {
		return new Answer(id, false);
	}

	public String getId() {
		return id;
	}

	public boolean isCorrect() {
		return correct;
	}

	public void setCorrect(final boolean correct) {
		this.correct = correct;
	}

	public boolean isAnswered() {
		return answered;
	}

	public void setAnswered(final boolean answered) {
		this.answered = answered;
	}
}
