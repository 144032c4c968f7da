/*
 * Login kinds with stable numeric ids; fromId maps any unknown id back to SIMPLE.
 */
package app.data;

public enum LoginType {
	SIMPLE(0),
	FB(1),
	NATIVE_LOGIN(2);

	private final int id;

	private LoginType(int id) {
		this.id = id;
	}


	public static LoginType fromId(int id) {
		switch (id) {
			case 0:
				return SIMPLE;
			case 1:
				return FB;
			case 2:
				return NATIVE_LOGIN;
			default:
				return SIMPLE;
		}
	}

	public int getId() {
		return id;
	}
}
