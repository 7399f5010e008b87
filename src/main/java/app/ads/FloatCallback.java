/*
 * Declares callbacks for a menu collapse, a per-id item toggle or selection, and a panel
 * visibility change with a type code.
 */
package app.ads;

public interface FloatCallback {
	
	void onMenuCollapsed();
	
	void onItemToggled(int id, boolean enabled);
	
	void onItemSelected(int id, boolean selected);
	
	void onPanelVisibilityChanged(boolean visible, int type);
}
