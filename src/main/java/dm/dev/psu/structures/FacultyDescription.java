/*
 * Plain faculty record; all fields start as empty strings.
 */
package dm.dev.psu.structures;

public class FacultyDescription {
	public String name = "";
	public String dean = "";
	public String dean_rank = "";
	public String cabinet = ""; 
}
