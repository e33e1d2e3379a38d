/*
 * Holds an id and an ordered list of names that addName appends to; getNameArry returns that same
 * list, not a copy.
 */
package biz.garvoza.openapi.common;

import java.util.ArrayList;

public class AutoCompleteItem {
	private ArrayList<String> nameList = new ArrayList<String>();
	private String id = "";

	public AutoCompleteItem() {
		
	}
	
	public void addName(String name){
		this.nameList.add(name);
	}

	public String getID() {
		return id;
	}
	
	public ArrayList<String> getNameArry() {
		return nameList;
	}
	
	public void setID(String id) {
		this.id = id;
	}
}
