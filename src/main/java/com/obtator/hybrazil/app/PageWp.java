/*
 * Plain holder for a page's title, HTML content, thumbnail URL, decoded bitmap and a completion
 * flag. Its fields are set through setters or the three-argument constructor.
 */
package com.obtator.hybrazil.app;

import android.graphics.Bitmap;

public class PageWp
{
	private String _title;
	private String _content;
	private String _thumbnail;
	private Bitmap _bitmap;
	/**
	 * Boxed flag set to false by both constructors, so getIsComplete returns null only after
	 * setIsComplete(null).
	 */
	private Boolean _isComplete;
	
	public PageWp()
	{
		_isComplete = false;
	}

	public PageWp(String title, String content, String thumbnail)
	{
		_title = title;
		_content =  content;
		_thumbnail = thumbnail;
		_isComplete = false;
	}
	
	public String getTitle()
	{
		return _title;
	}
	
	public void setTitle(String value)
	{
		_title = value;
	}
	
	public String getContent()
	{
		return _content;
	}
	
	public void setContent(String value)
	{
		_content = value;
	}
	
	public String getThumbnail()
	{
		return  _thumbnail;
	}
	
	public void setThumbnail(String value)
	{
		_thumbnail = value;
	}
	
	public Boolean getIsComplete()
	{
		return  _isComplete;
	}
	
	public void  setIsComplete(Boolean value)
	{
		_isComplete = value;
	}
	
	public Bitmap getBitmap()
	{
		return _bitmap;
	}
	
	public void setBitmap(Bitmap value)
	{
		_bitmap = value;
	}
}
