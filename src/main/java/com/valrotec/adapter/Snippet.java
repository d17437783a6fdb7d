/*
 * Holds only an empty main method, so running it does nothing.
 */
package com.valrotec.adapter;

public class Snippet {

	public static void main(String[] args) {
	}

}
