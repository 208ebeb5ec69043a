/*
 * Mutable holder for one post. JsonPostWp fills title, content, author, date, thumbnail URL and
 * bitmap, and the remaining fields stay null unless set through their setters.
 */
package com.obtator.hybrazil.app;

import android.graphics.Bitmap;

public class PostWp
{
	private String _url;
	private String _title;
	private String _excerpt;
	/**
	 * JsonPostWp stores the reply's "modified" value here unparsed, exactly as received.
	 */
	private String _date;
	private String _categories;
	private String _tags;
	private String _author;
	/**
	 * Boxed, so it is null rather than zero until it is set.
	 */
	private Integer _commentCount;
	private String _content;
	/**
	 * Setting the URL does not load _bitmap, which is filled separately by setBitmap.
	 */
	private String _thumbnail;
	private Bitmap _bitmap;
	/**
	 * Starts false in the constructor, while every other field starts null.
	 */
	private Boolean _isComplete;
	
	public PostWp()
	{
		_isComplete = false;
	}
	
	public String getUrl()
	{
		return _url;
	}
	
	public void setUrl(String value)
	{
		_url = value;
	}
	
	public String getTitle()
	{
		return _title;
	}
	
	public void setTitle(String value)
	{
		_title = value;
	}
	
	public String getExcerpt()
	{
		return _excerpt;
	}
	
	public void setExcerpt(String value)
	{
		_excerpt = value;
	}
	
	public String getDate()
	{
		return _date;
	}
	
	public void setDate(String value)
	{
		_date = value;
	}
	
	public String getCategories()
	{
		return _categories;
	}
	
	public void setCategories(String value)
	{
		_categories = value;
	}
	
	public String getTags()
	{
		return _tags;
	}
	
	public void setTags(String value)
	{
		_tags = value;
	}
	
	public String getAuthor()
	{
		return _author;
	}
	
	public void setAuthor(String value)
	{
		_author = value;
	}
	
	public Integer getCommentCount()
	{
		return _commentCount;
	}
	
	public void setCommentCount(Integer value)
	{
		_commentCount = value;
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
	
	public Bitmap getBitmap()
	{
		return _bitmap;
	}
	
	public void setBitmap(Bitmap value)
	{
		_bitmap = value;
	}
	
	public Boolean getIsComplete()
	{
		return  _isComplete;
	}
	
	public void  setIsComplete(Boolean value)
	{
		_isComplete = value;
	}
}
