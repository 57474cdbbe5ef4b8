/*
 * Plain contact record; every field starts empty, not null.
 */
package dm.dev.psu.structures;

public class Contact {
	public String Cabinet = "";
	public String Name = "";
	public String Job = "";
	public String Phone = "";
}
