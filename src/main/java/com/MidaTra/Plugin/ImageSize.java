/*
 * Mutable width and height pair, both zero unless set.
 */
package com.MidaTra.Plugin;

public final class ImageSize
{
	public int width = 0;
	public int height = 0;
	
	public ImageSize()
	{
		super();
	}
	
	public ImageSize(int x,int y)
	{
		super();
		this.width = x;
		this.height = y;
	}
}
