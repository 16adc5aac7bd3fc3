/*
 * Models an IQ notification that carries one header record and a list of news-style items, and
 * turns it to and from XML. The nested Provider reads a notification element with an
 * XmlPullParser. It collects the header fields into an AttachItem and the fields of each item
 * element into an Item, which it adds to the packet. getChildElementXML writes the same shape
 * back: the header fields first, then every item. The item list is guarded by its own monitor, so
 * adding, counting, snapshotting and serializing can run from different threads.
 */
package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * An IQ packet which carries a notification with news items.<p>
 * 
 * 
 */
public class IQNotifPacket extends org.jivesoftware.smack.packet.IQ {
	/**
	 * Header record written ahead of the items. It starts null and must be set before
	 * getChildElementXML runs, because that method dereferences it without a check. parseIQ always
	 * sets it on reaching the closing notification tag.
	 */
	private AttachItem aItem = null;

	public AttachItem getaItem() {
		return aItem;
	}

	public void setaItem(AttachItem aItem) {
		this.aItem = aItem;
	}

	/**
	 * Every access goes through synchronized (IQItems), and that monitor is also held while
	 * serializing.
	 */
	private final List<Item> IQItems = new ArrayList<Item>();

	public void addNotifItem(Item item) {
		synchronized (IQItems) {
			IQItems.add(item);
		}
	}

	public int getNotifItemCount() {
		synchronized (IQItems) {
			return IQItems.size();
		}
	}

	/**
	 * Returns an unmodifiable copy of the notification items included in this packet.
	 * 
	 * @return an unmodifiable list of the notification items included in this packet.
	 */

	public Collection<Item> getNotifItems() {
		synchronized (IQItems) {
			// Copying inside the lock gives the caller a snapshot, so later addNotifItem calls
			// neither appear in it nor disturb iteration over it.
			return Collections.unmodifiableList(new ArrayList<Item>(IQItems));
		}
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<notification xmlns=\"cscpn:iq:notification\">");
		synchronized (IQItems) {
			// Header fields go directly inside notification, ahead of the item elements, with no
			// wrapper of their own. The parser finds them again by tag name.
			buf.append(aItem.toXML());
			for (Item entry : IQItems) {
				buf.append(entry.toXML());
			}
		}
		buf.append("</notification>");
		return buf.toString();
	}

	public static class AttachItem {
		private String ToUserName;
		private String FromUserName;
		private String CreateTime;
		private String MsgType;
		private int ArticleCount;
		private String Mark;

		public AttachItem(String toUserName, String fromUserName,
				String createTime, String msgType, int articleCount, String mark) {
			ToUserName = toUserName;
			FromUserName = fromUserName;
			CreateTime = createTime;
			MsgType = msgType;
			ArticleCount = articleCount;
			Mark = mark;
		}

		public String getToUserName() {
			return ToUserName;
		}

		public void setToUserName(String toUserName) {
			ToUserName = toUserName;
		}

		public String getFromUserName() {
			return FromUserName;
		}

		public void setFromUserName(String fromUserName) {
			FromUserName = fromUserName;
		}

		public String getCreateTime() {
			return CreateTime;
		}

		public void setCreateTime(String createTime) {
			CreateTime = createTime;
		}

		public String getMsgType() {
			return MsgType;
		}

		public String getMark() {
			return Mark;
		}

		public void setMark(String mark) {
			Mark = mark;
		}

		public void setMsgType(String msgType) {
			MsgType = msgType;
		}

		public int getArticleCount() {
			return ArticleCount;
		}

		public void setArticleCount(int articleCount) {
			ArticleCount = articleCount;
		}

		public String toXML() {
			StringBuilder buf = new StringBuilder();
			// Each field is written only when non-null. Empty strings still produce tags: parseIQ
			// defaults missing fields to "", so a parsed packet with no Mark serializes as
			// <Mark></Mark>.
			if (ToUserName != null) {
				buf.append("<ToUserName>").append(ToUserName)
						.append("</ToUserName>");
			}
			if (FromUserName != null) {
				buf.append("<FromUserName>").append(FromUserName)
						.append("</FromUserName>");
			}
			if (CreateTime != null) {
				buf.append("<CreateTime>").append(CreateTime)
						.append("</CreateTime>");
			}
			if (MsgType != null) {
				buf.append("<MsgType>").append(MsgType).append("</MsgType>");
			}
			// Zero or negative counts are left out, so the parser's default of 0 yields no
			// ArticleCount element.
			if (ArticleCount > 0) {
				buf.append("<ArticleCount>").append(ArticleCount)
						.append("</ArticleCount>");
			}
			if (Mark != null) {
				buf.append("<Mark>").append(Mark).append("</Mark>");
			}
			return buf.toString();
		}
	}

	public static class Item {
		private String title;
		private String description;
		private String PicUrl;
		private String url;

		public Item() {
		}

		public Item(String title, String description, String picUrl, String url) {
			this.title = title;
			this.description = description;
			PicUrl = picUrl;
			this.url = url;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getPicUrl() {
			return PicUrl;
		}

		public void setPicUrl(String picUrl) {
			PicUrl = picUrl;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String toXML() {
			StringBuilder buf = new StringBuilder();
			// Each Item gets its own item wrapper, and the parser relies on that wrapper to split
			// items apart.
			buf.append("<item>");
			
			if (title != null) {
				buf.append("<Title>").append(title).append("</Title>");
			}
			if (description != null) {
				buf.append("<Description>").append(description)
						.append("</Description>");
			}
			if (PicUrl != null) {
				buf.append("<PicUrl>").append(PicUrl).append("</PicUrl>");
			}
			if (url != null) {
				buf.append("<Url>").append(url).append("</Url>");
			}
			buf.append("</item>");
			return buf.toString();
		}
	}

	public static class Provider implements IQProvider {

		/**
		 * Parses a notification element: header fields (ToUserName,
		 * FromUserName, CreateTime, MsgType, ArticleCount, Mark) go into the
		 * packet's attach item, the fields of the item element into an Item.
		 */

		public IQ parseIQ(final XmlPullParser parser) throws Exception {
			// Field values live in locals that outlast each item. A tag missing from a later item
			// therefore keeps the previous item's value instead of going back to "".
			IQNotifPacket iqNotifPacket = new IQNotifPacket();
			String toUserName = "";
			String fromUserName = "";
			String createTime = "";
			String msgType = "";
			String title = "";
			String description = "";
			String Picurl = "";
			String url = "";
			String ark = "";
			int articleCount = 0;
			boolean done = false;
			boolean done2 = false;
			// Header tags are matched case-insensitively at any depth. nextText leaves the parser
			// on the matching end tag.
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG
						&& "ToUserName".equalsIgnoreCase(parser.getName())) {
					toUserName = parser.nextText();
				}

				if (eventType == XmlPullParser.START_TAG
						&& "FromUserName".equalsIgnoreCase(parser.getName())) {
					fromUserName = parser.nextText();
				}

				if (eventType == XmlPullParser.START_TAG
						&& "CreateTime".equalsIgnoreCase(parser.getName())) {
					createTime = parser.nextText();
				}

				if (eventType == XmlPullParser.START_TAG
						&& "MsgType".equalsIgnoreCase(parser.getName())) {
					msgType = parser.nextText();
				}

				if ((eventType == XmlPullParser.START_TAG && "ArticleCount"
						.equalsIgnoreCase(parser.getName()))) {
					// A non-numeric count throws NumberFormatException, which propagates out of
					// parseIQ.
					articleCount = Integer.parseInt(parser.nextText());
				}
				if (eventType == XmlPullParser.START_TAG
						&& "Mark".equalsIgnoreCase(parser.getName())) {
					ark = parser.nextText();
				}

				if (eventType == XmlPullParser.START_TAG
						&& "item".equalsIgnoreCase(parser.getName())) {
					// done2 is true only after an earlier item was read. The previous item is
					// therefore added here, when the next one starts, and the last one is added at
					// the closing notification tag. Example with items A and B: A is read; on B's
					// start tag A is added; B is read; at </notification> B is added, giving two
					// items.
					if (done2) {
						iqNotifPacket.addNotifItem(new Item(title, description,
								Picurl, url));
						done2 = false;
					}
					// This loop consumes events up to and including the item end tag, so the outer
					// loop resumes after that tag.
					while (!done2) {
						int eventType2 = parser.next();

						if (eventType2 == XmlPullParser.START_TAG
								&& "Title".equalsIgnoreCase(parser.getName())) {
							title = parser.nextText();
						}
						if (eventType2 == XmlPullParser.START_TAG
								&& "Description".equalsIgnoreCase(parser
										.getName())) {
							description = parser.nextText();
						}
						if (eventType2 == XmlPullParser.START_TAG
								&& "PicUrl".equalsIgnoreCase(parser.getName())) {
							Picurl = parser.nextText();
						}
						if (eventType2 == XmlPullParser.START_TAG
								&& "Url".equalsIgnoreCase(parser.getName())) {
							url = parser.nextText();
						} else if (eventType2 == XmlPullParser.END_TAG
								&& "item".equalsIgnoreCase(parser.getName())) {
							done2 = true;
						}
					}

				}
				if (eventType == XmlPullParser.END_TAG
						&& "item".equals(parser.getName())) {
					Item item = new Item(title, description, Picurl, url);
					iqNotifPacket.addNotifItem(item);
				} else if (eventType == XmlPullParser.END_TAG
						&& "notification".equals(parser.getName())) {
					// Adds the item still held in the locals. With no item element at all, this
					// adds one Item whose four fields are all empty strings.
					Item item = new Item(title, description, Picurl, url);
					iqNotifPacket.addNotifItem(item);
					// The header is built only here, after all header tags have been seen, so
					// their order inside notification does not matter.
					iqNotifPacket.aItem = new AttachItem(toUserName, fromUserName, createTime,
							msgType, articleCount, ark);
					done = true;
				}
			}
			return iqNotifPacket;
		}
	}
}
