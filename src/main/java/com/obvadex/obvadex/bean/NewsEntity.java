/*
 * NewsListController maps the news/list reply onto this class with Gson. The nested type is named
 * List, so the outer field spells out java.util.List to tell them apart.
 */
package com.obvadex.obvadex.bean;

/**
 * news/list 的返回：一个频道的新闻列表
 */
public class NewsEntity {
	private java.util.List<List> list;

	public java.util.List<List> getList() {
		return list;
	}

	/**
	 * source_id holds a numeric id as text, which NewsListController parses with Integer.valueOf.
	 */
	public static class List {
		private String source_id;
		private String title;
		private String description;
		private String time;
		private String pic;
		private String weight;
		private String share_url;

		public String getSource_id() {
			return source_id;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public String getTime() {
			return time;
		}

		public String getPic() {
			return pic;
		}

		public String getWeight() {
			return weight;
		}

		public String getShare_url() {
			return share_url;
		}
	}
}
