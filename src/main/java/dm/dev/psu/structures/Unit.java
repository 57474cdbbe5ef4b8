/*
 * Tree node holding child units and contacts; lists start empty.
 */
package dm.dev.psu.structures;

import java.util.ArrayList;

public class Unit {
	public ArrayList<Unit> Units = new ArrayList<Unit>();
	public ArrayList<Contact> Contacts = new ArrayList<Contact>();
	public String Name = "";
	
	public Unit() {
		
	}
}
