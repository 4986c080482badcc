/*
 * Holds four user-entered strings describing a target, each starting out empty, and renders them
 * as a JSON object for the server or as plain text for display. It implements Serializable, so the
 * four strings travel with Java serialization.
 */
package com.welmera.yeexm.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

public class TargetInfo implements Serializable
{

	private String title = "";
	private String date = "";
	private String time = "";
	private String desc = "";

	// writes each value as a JSON string, quotes, backslashes and line breaks escaped
	private static final Gson json = new GsonBuilder().disableHtmlEscaping().create();

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public String getTime()
	{
		return time;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public String getDesc()
	{
		return desc;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	/**
	 * True when any of the four fields has at least one character.
	 */
	public boolean IsSetting()
	{
		return title.length() > 0 || date.length() > 0 || time.length() > 0
				|| desc.length() > 0;
	}

	/**
	 * Each present field is added with a leading comma, then the first comma is removed and braces
	 * are added. Title "A" and desc "B" give {"Title":"A","Desc":"B"}. A date "D" with an empty
	 * time gives "D  " as the Date value, and all-empty fields return "".
	 */
	public String getToString()
	{
		String info = "";

		if (title.length() > 0)
		{
			info = info + ",\"" + "Title" + "\":" + json.toJson(title);
		}
		if (date.length() > 0 || time.length() > 0)
		{
			info = info + ",\"" + "Date" + "\":" + json.toJson(date + "  " + time);
		}

		if (desc.length() > 0)
		{
			info = info + ",\"" + "Desc" + "\":" + json.toJson(desc);
		}

		if (info.length() > 0)
		{
			info = info.replaceFirst(",", "");
			info = "{" + info + "}";
		}

		return info;
	}

	/**
	 * Date and time form one line joined by a space, followed by desc: "D", "T" and "X" give "D
	 * T\nX", and all-empty fields return "".
	 */
	public String getItemString()
	{
		String info = "";
		if (date.length() > 0 || time.length() > 0)
		{
			info = info + date + " " + time + "\n";
		}

		if (desc.length() > 0)
		{
			info = info + desc;
		}

		return info;
	}
}
