/*
 * Lets a list take a new path and then rebuild its contents with update.
 */
package com.draratro.mdm.gui.filelist;

public interface PathSettable {
	public void setPath(String path);
	public void update();
}
