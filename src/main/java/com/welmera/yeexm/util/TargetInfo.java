package com.welmera.yeexm.util;

import java.io.Serializable;

public class TargetInfo implements Serializable
{

	private String title = "";
	private String date = "";
	private String time = "";
	private String desc = "";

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

	public boolean IsSetting()
	{
		return title.length() > 0 || date.length() > 0 || time.length() > 0
				|| desc.length() > 0;
	}

	public String getToString()
	{
		String info = "";

		if (title.length() > 0)
		{
			info = info + ",\"" + "Title" + "\":" + "\"" + title + "\"";
		}
		if (date.length() > 0 || time.length() > 0)
		{
			info = info + ",\"" + "Date" + "\":" + "\"" + date + "  " + time
					+ "\"";
		}

		if (desc.length() > 0)
		{
			info = info + ",\"" + "Desc" + "\":" + "\"" + desc + "\"";
		}

		if (info.length() > 0)
		{
			info = info.replaceFirst(",", "");
			info = "{" + info + "}";
		}

		return info;
	}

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
