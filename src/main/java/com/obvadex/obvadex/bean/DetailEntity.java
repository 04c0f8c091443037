/*
 * Holds the article-detail reply. The classes have no setters, so fields are only ever set by
 * reflection, as a JSON mapper does; each field name, snake_case included, must match its reply
 * key exactly. A key missing from the reply leaves its field null, or 0 for the int id.
 */
package com.obvadex.obvadex.bean;

import java.util.List;

/**
 * news/detail 的返回：文章(info)和同频道的相关文章(otherlist)
 */
public class DetailEntity {
	private Info info;
	private List<Otherlist> otherlist;

	public Info getInfo() {
		return info;
	}

	public List<Otherlist> getOtherlist() {
		return otherlist;
	}

	/**
	 * One full article. Its id is an int, while the related entries carry theirs as the string
	 * source_id.
	 */
	public static class Info {
		private int id;
		private String title;
		private String description;
		private String content;
		private String author;
		private String time;
		private String pic;
		private String share_url;
		private String letv_url;
		private String video_code;
		private String video_url;
		private String tag;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public String getContent() {
			return content;
		}

		public String getAuthor() {
			return author;
		}

		public String getTime() {
			return time;
		}

		public String getPic() {
			return pic;
		}

		public String getShare_url() {
			return share_url;
		}

		public String getLetv_url() {
			return letv_url;
		}

		public String getVideo_code() {
			return video_code;
		}

		public String getVideo_url() {
			return video_url;
		}

		public String getTag() {
			return tag;
		}
	}

	/**
	 * A related entry as shown in a list: id, title, time, picture and channel name, but no body
	 * text.
	 */
	public static class Otherlist {
		private String source_id;
		private String title;
		private String time;
		private String pic;
		private String colname;

		public String getSource_id() {
			return source_id;
		}

		public String getTitle() {
			return title;
		}

		public String getTime() {
			return time;
		}

		public String getPic() {
			return pic;
		}

		public String getColname() {
			return colname;
		}
	}
}
