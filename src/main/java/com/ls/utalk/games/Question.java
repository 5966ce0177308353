/*
 * Holds a question's answers in the order they were given and looks them up by position, by id or
 * by correctness flag, each lookup scanning the array linearly.
 */
package com.ls.utalk.games;

public class Question {

	private Answer[] answers;
	
	public Question(final Answer[] answers) {
		this.answers = answers;
	}
	
	public Answer getAnswer(int index) {
		return answers[index];
	}
	
	public int getAnswerCount() {
		return answers.length;
	}

	public int getUnansweredCount() {
		int count = 0;
		
		for (Answer answer : answers) {
			if(!answer.isAnswered()) {
				count++;	
			}
		}
		
		return count;
	}

	public Answer getRightAnswer() {
		for (int i=0; i<answers.length; i++) {
			Answer answer = answers[i];
			if(answer.isCorrect()) {
				return answer;
			}
		}

		// Throws when no answer is flagged correct, for example on a question whose right answer
		// has not yet been chosen.
		throw new IllegalStateException("Failed to find correct answer");
	}

	public boolean isRightAnswer(final String id) {
		boolean isRight = false;
		// The scan does not stop at a match; the result is true if any answer with this id is
		// flagged correct.
		for(int i=0; i<answers.length; i++) {
			Answer answer = answers[i];
			if(answer.getId().equals(id) && answer.isCorrect()) {
				isRight = true;
			}
		}
		
		return isRight;
	}

	public Answer getAnswerById(final String id) {
		for (Answer answer : answers) {
			if(answer.getId().equals(id)) {
				return answer;
			}
		}
		
		// Null means the id is not among the answers; callers must check for it.
		return null;
	}
}
