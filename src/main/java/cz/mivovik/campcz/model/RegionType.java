/*
 * Gives each of four region kinds a fixed integer code, returned by `getValue`.
 */
package cz.mivovik.campcz.model;

public enum RegionType {
	KRAJECR(262),
	KRAJESK(515),
	REKOBLCR(324),
	REKOBLSK(518);
	
	private int value;
	RegionType(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
}
