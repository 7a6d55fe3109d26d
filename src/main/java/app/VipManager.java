/*
 * Reads and writes the "isVip" flag through IntegrationPrefs, so that class must be initialized
 * first. A flag that was never set reads as false.
 */
package app;

public class VipManager {
	public static VipManager instance = new VipManager();

	public static VipManager getInstance() {
		return instance;
	}

	public boolean isVip() {
		return IntegrationPrefs.getInstance().getBoolean("isVip");
	}

	public void setVip(boolean vip) {
		IntegrationPrefs.getInstance().putBoolean("isVip", vip);
	}
}
