/*
 * Holds one menu row: its label text and a drawable resource id.
 */
package com.valvodex.app.util;

public class MyEnty {
	public String string;
	public int rource;

	public MyEnty(String string, int rource) {
		this.string = string;
		this.rource = rource;
	}

}
