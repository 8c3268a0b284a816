package unnamed;

/**
 * One phone contact: display name, number, and the phone row's type kept as its id.
 */
public class Contact {

	private String name;
	private String number;
	/**
	 * Holds the phone row's type, not a row key, whatever the name suggests.
	 */
	private int id;

	public Contact(String name, String number, int id) {
		this.name = name;
		this.number = number;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public int getId() {
		return id;
	}
}
