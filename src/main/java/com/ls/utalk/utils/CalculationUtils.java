package com.ls.utalk.utils;

public class CalculationUtils {
	
	/**
	 * Get array's random index 
	 * @param bound is nearest bound of array
	 * @return random index
	 */
	public static int getRandomIndex(int bound) {
		double n = (Math.random() * 100);
    	int item = (int)n * bound;
    	item = item / 100;
    	
    	if(item >= bound)
    		item = bound - 1;
    	if(item < 0)
    		item = 0;
    	return item;
    }
}
