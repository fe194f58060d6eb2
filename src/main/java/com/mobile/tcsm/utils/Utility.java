/*
 * Maps positions 0 to 25 to the letters A to Z; for example, 2 gives 'C'. Negative positions give
 * 'A', and positions above 25 give '#'.
 */
package com.mobile.tcsm.utils;

public class Utility {

    public static char getChar(int position){
    	if(position < 0){
    		return 'A';
    	}else if(position > 25){
    		return '#';
    	}else{
    		return (char) ('A'+position);
    	}
    	
    }
    
}
