/*
 * Binds a list of chat messages to two row layouts, one for messages whose user name matches the
 * cached login name and one for everyone else, and shows each row as text, image or voice by
 * message type. Each row loads the sender's avatar by URL, shortens the send time to clock time
 * for today's or later dates, and caches image snapshots, full images and voice clips under a
 * per-user, per-room directory. Tapping media that is not on disk starts a DownloadTask thread,
 * which streams the file to disk and reports size, progress, completion and failure to the
 * caller's Handler as Message codes. addBean appends one message at the end and addBeans inserts a
 * batch at the front.
 */
package com.brinovo.smartgate.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartgate.GlobalParams;
import com.brinovo.smartgate.R;
import com.brinovo.smartgate.entity.ChatMsgBean;
import com.brinovo.smartgate.ui.activity.PhotoViewActivity;
import com.brinovo.smartgate.utils.ImageLoaderPartner;
import com.brinovo.smartgate.utils.ImageUtils;
import com.brinovo.smartgate.utils.VCache;
import com.brinovo.smartgate.view.MessageLoading;
import com.brinovo.smartgate.view.MessageTextView;
import com.brinovo.smartgate.widget.SToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天消息适配器
 */
public class ChatMsgAdapter extends BaseAdapter
{
	
	/**
	 * Row type for messages from other users; selects the chat_left_item layout and the *_left
	 * view ids.
	 */
	private final int LEFT = -1;
	
	/**
	 * Row type for the logged-in user's own messages; selects the chat_right_item layout and the
	 * *_right view ids.
	 */
	private final int RIGHT = 1;
	
	private Context mContext = null;
	
	private LayoutInflater mInflater = null;
	
	/**
	 * Never null after construction, because a null argument is replaced by an empty list. A
	 * non-null argument is kept by reference, so the caller's list receives the additions too.
	 */
	private List<ChatMsgBean> list = null;

	private ImageLoader imgLoader;
	
	/**
	 * Holds the latest rounded avatar. It is shared by all rows and overwritten by every avatar
	 * load.
	 */
	private Bitmap bitmap_Corner;
	
	private DisplayImageOptions options;
	
	/**
	 * Service base URL of the cached user; avatar URLs are built from it.
	 */
	private String userUrl;
	
	/**
	 * Compared case-insensitively with each message's user name to pick the row side.
	 */
	private String loginName;
	
	private String userID;
	
	/**
	 * Set to the local path of the last cached voice clip that was tapped.
	 */
	private String resUrl;
	
	/**
	 * Receives every status Message the adapter posts: what 2 for download size and progress, 3
	 * when an image download starts, 4 to play a voice clip, and 6 when a download fails.
	 */
	private Handler mHandler = null;
	
	/**
	 * Reads the login name, uid and service URL from the cached user once, so rows bound later
	 * keep these values even if the cache changes.
	 */
	public ChatMsgAdapter(Context context,List<ChatMsgBean> list,Handler handler)
	{
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loginName = VCache.getCacheUser(mContext).getUserName();
		this.list = list == null ? new ArrayList<ChatMsgBean>() : list;
		imgLoader = ImageLoader.getInstance();
		options = ImageLoaderPartner.getOptions(R.drawable.user_head);
		this.mHandler = handler;
		userID = VCache.getCacheUser(mContext).getUid();
		userUrl = VCache.getCacheUser(mContext).getServiceUrl();
	}
	
	/**
	 * A null bean is ignored and triggers no refresh.
	 */
	public void addBean(ChatMsgBean mbean)
	{
		if (mbean == null)
		{
			return;
		}
		list.add(mbean);
		notifyDataSetChanged();
	}
	
	/**
	 * The batch keeps its order in front of the existing items, e.g. existing [c,d] plus [a,b]
	 * gives [a,b,c,d]. A null or empty batch is ignored.
	 */
	public void addBeans(List<ChatMsgBean> mbeans)
	{
		if (mbeans == null || mbeans.size() <= 0)
		{
			return;
		}
		list.addAll(0, mbeans);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids shift when addBeans prepends.
		return position;
	}
	
	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		// The side is recomputed on every call; a null user name throws NullPointerException here.
		ChatMsgBean msgBean = list.get(position);
		boolean isMyMsg = msgBean.getUser_name().equalsIgnoreCase(loginName);
		
		return isMyMsg ? RIGHT : LEFT ;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ChatMsgBean msgBean = (ChatMsgBean) getItem(position);
		int message_type = msgBean.getMessage_type();

		// Computed before inflation. The list recycles a convertView only within the same view
		// type, so a reused view already has the matching layout.
		final int itemViewType = getItemViewType(position);
		ViewHolder holder = null;
		
		// Both layouts fill the same holder fields, so all binding code below is shared between
		// the two sides.
		if (convertView == null)
		{
			holder = new ViewHolder();
			
			switch (itemViewType)
			{
				case LEFT:
					convertView = mInflater.inflate(R.layout.chat_left_item, null);
					
					holder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead_left);
					holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username_left);
					holder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime_left);
					holder.fl_content = (FrameLayout) convertView.findViewById(R.id.fl_content_left);
					holder.mtv_txtcontent = (MessageTextView) convertView.findViewById(R.id.mtv_txtcontent_left);
					holder.iv_imgcontent = (ImageView) convertView.findViewById(R.id.iv_imgcontent_left);
					holder.pv_loadprogress = (MessageLoading) convertView.findViewById(R.id.pv_loadprogress_left);
					holder.ll_voicecontent = (LinearLayout) convertView.findViewById(R.id.ll_voicecontent_left);
					holder.iv_voiceimg = (ImageView) convertView.findViewById(R.id.iv_voiceimg_left);
					holder.tv_voicetime = (TextView) convertView.findViewById(R.id.tv_voicetime_left);
					break;
				case RIGHT:
					convertView = mInflater.inflate(R.layout.chat_right_item, null);
					
					holder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead_right);
					holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username_right);
					holder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime_right);
					holder.fl_content = (FrameLayout) convertView.findViewById(R.id.fl_content_right);
					holder.mtv_txtcontent = (MessageTextView) convertView.findViewById(R.id.mtv_txtcontent_right);
					holder.iv_imgcontent = (ImageView) convertView.findViewById(R.id.iv_imgcontent_right);
					holder.pv_loadprogress = (MessageLoading) convertView.findViewById(R.id.pv_loadprogress_right);
					holder.ll_voicecontent = (LinearLayout) convertView.findViewById(R.id.ll_voicecontent_right);
					holder.iv_voiceimg = (ImageView) convertView.findViewById(R.id.iv_voiceimg_right);
					holder.tv_voicetime = (TextView) convertView.findViewById(R.id.tv_voicetime_right);
					break;
			}
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		/* 加载用户头像 */
		final String room_jid = msgBean.getRoom_jid();
		// Per-message media is cached under the app directory, then the uid, then chat, then the
		// room jid. The shot, res and voice subfolders are created on demand.
		final String chatCacheDir = GlobalParams.dir_app+ "/" + userID +"/chat/" + room_jid;
		String user_name = msgBean.getUser_name();
		// The avatar URL follows a fixed pattern: service URL + /fileroot/user/photo/ + user name
		// + .jpg.
		String heandUrl = userUrl + "/fileroot/user/photo/" + user_name + ".jpg";
		
		imgLoader.displayImage(heandUrl, holder.iv_userhead, options, new SimpleImageLoadingListener()
		{
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage)
			{
				if( loadedImage != null )
				{
	                // A radius of 180 rounds the avatar. The result also replaces the shared
	                // bitmap_Corner.
	                bitmap_Corner = ImageUtils.getRoundedCornerBitmap(loadedImage, 180.0f);
	                ((ImageView)view).setImageBitmap(bitmap_Corner);
				}
				super.onLoadingComplete(imageUri, view, loadedImage);
			}
		});
		
		holder.tv_username.setText(user_name);

		String create_date = msgBean.getCreate_date();
		
		// Values of at least 16 characters are treated as text in the form yyyy-MM-dd HH:mm.
		if (!TextUtils.isEmpty(create_date) && create_date.length() >= 16)
		{
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				
			// A plain string comparison works because yyyy-MM-dd sorts in date order. A value that
			// starts with today's date, or sorts after it, keeps only the part after the first
			// space, so "yyyy-MM-dd HH:mm:ss" becomes "HH:mm:ss". Older dates are shown in full.
			if (!TextUtils.isEmpty(create_date) 
			&& (create_date.startsWith(today) || create_date.compareToIgnoreCase(today) > 0))
			{
				create_date = create_date.substring(create_date.indexOf(" ") + 1);
			}
		}
		else
		{
			// Shorter values are read as two leading characters followed by an epoch-millisecond
			// count. The count is formatted as yyyy-MM-dd HH:mm:ss and then shortened by the same
			// today rule. A non-numeric remainder throws NumberFormatException.
			String sendDate = create_date.substring(2);
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			create_date = format.format(Long.valueOf(Long.valueOf(sendDate)));
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			
			if(!TextUtils.isEmpty(create_date) 
			&& (create_date.startsWith(today) || create_date.compareToIgnoreCase(today) > 0))
			{
				create_date = create_date.substring(create_date.indexOf(" ") + 1);
			}
		}
		
		holder.tv_sendtime.setText(create_date);

		// Type 1 is text, 2 is image and 3 is voice. Any other type leaves a recycled row's views
		// exactly as they were.
		switch (message_type)
		{
			case 1:
				holder.mtv_txtcontent.setVisibility(View.VISIBLE);
				holder.iv_imgcontent.setVisibility(View.GONE);
				holder.ll_voicecontent.setVisibility(View.GONE);
				
				/* 设置MessageTextView的文本信息 */
				try
				{
					String body = msgBean.getBody();
					
					// Cleared first, because appendText adds to whatever text a recycled view
					// still holds.
					holder.mtv_txtcontent.setText("");
					
					if (!TextUtils.isEmpty(body))
					{
						// The body is stored URL-encoded as UTF-8. The decoded text is both
						// displayed and copied by a long press.
						final String textemoji = URLDecoder.decode(body,"utf-8");
						holder.mtv_txtcontent.appendText(textemoji);
						
						// A long press copies the decoded text to the clipboard and shows a short
						// confirmation toast.
						holder.fl_content
							  .setOnLongClickListener(new View.OnLongClickListener()
							  {
								@Override
								public boolean onLongClick(View v)
								{
								    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);   
								    clipboard.setText(textemoji);
							        SToast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
									return true;
								}
							  });
					}
				}
				catch (UnsupportedEncodingException e1)
				{
					e1.printStackTrace();
				}
				break;
			case 2:
				holder.mtv_txtcontent.setVisibility(View.GONE);
				holder.iv_imgcontent.setVisibility(View.VISIBLE);
				holder.ll_voicecontent.setVisibility(View.GONE);
				
				/* 优先设置快照片信息 */
				String shot_address = msgBean.getShot_address();
				
				if (!TextUtils.isEmpty(shot_address))
				{
					// The file name is the part after the last slash, or the whole address if
					// there is none. For example, a/b.jpg is cached as shot/b.jpg under
					// chatCacheDir.
					int indexshot = shot_address.lastIndexOf("/");
					String shot_name = indexshot != -1 ? shot_address.substring(indexshot + 1) : shot_address;
					final String shot_path = chatCacheDir + "/shot/" + shot_name;
				
					final File shot = new File(shot_path);
					// The local snapshot is used first. Otherwise the snapshot is fetched from its
					// URL with an img_not_found fallback and saved to shot_path, so the next bind
					// reads it from disk.
					if(shot.exists() && shot.isFile())
					{
						Bitmap bitmap = ImageUtils.getBitmap(shot_path);
						holder.iv_imgcontent.setImageBitmap(bitmap);
					}
					else
					{
						File shotPath = new File(chatCacheDir + "/shot");
						if(!shotPath.exists())
						{
							// Created before the asynchronous load, so saveBitmap has a directory
							// to write into.
							shotPath.mkdirs();
						}
						
						ImageLoader.getInstance().displayImage(shot_address, holder.iv_imgcontent,
								ImageLoaderPartner.getOptions(R.drawable.img_not_found), new SimpleImageLoadingListener()
						{
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
							{
								if (loadedImage != null)
								{
									((ImageView) view).setImageBitmap(loadedImage);
									ImageUtils.saveBitmap(mContext,shot_path,loadedImage);
								}
								super.onLoadingComplete(imageUri, view, loadedImage);
							}
						});
					}
					
					/* 设置大图信息 */
					final String res_address = msgBean.getRes_address();
					
					// A full image is only wired up when a snapshot address exists, because this
					// code sits inside the snapshot branch.
					if (!TextUtils.isEmpty(res_address))
					{
						int indexres = res_address.lastIndexOf("/");
						String res_name = indexres != -1 ? res_address.substring(indexres + 1) : res_address;
						
						final String res_path = chatCacheDir + "/res/" + res_name;
						// The progress view is tagged with the cache path plus a fixed suffix.
						// Download Messages carry the bare path as obj, so the two can be matched.
						holder.pv_loadprogress.setTag(res_path + "pv_loadprogress");

						holder.fl_content.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								File res = new File(res_path);
								// A cached full image opens PhotoViewActivity directly. Otherwise
								// what 3 is posted with the path, and the DownloadTask opens the
								// viewer itself once the download succeeds.
								if(res.exists() && res.isFile())
								{
									Intent intent = new Intent(mContext, PhotoViewActivity.class);
									intent.putExtra("imgFileName", res_path);
									mContext.startActivity(intent);
								}
								else
								{
									/* 显示图片下载进度 */
									Message message = Message.obtain();
									message.obj = res_path;
									message.what = 3;
									mHandler.sendMessage(message);
									
									File resPath = new File(chatCacheDir + "/res");
									if(!resPath.exists())
									{
										resPath.mkdirs();
									}
									
									new DownloadTask(res_address,res_path).start();
								}
							}
						});
					}
				}
				else
				{
					// Without a snapshot only the placeholder is shown, and no click listener is
					// set here.
					holder.iv_imgcontent.setImageResource(R.drawable.img_not_found);
				}
				break;
			case 3:
				holder.mtv_txtcontent.setVisibility(View.GONE);
				holder.iv_imgcontent.setVisibility(View.GONE);
				holder.ll_voicecontent.setVisibility(View.VISIBLE);

				final int voiceTime = msgBean.getVoice_time();
				// Shows the length with two apostrophes, e.g. 5 becomes 5''.
				holder.tv_voicetime.setText(voiceTime + "''");
				
				final String res_address = msgBean.getRes_address();

				if (!TextUtils.isEmpty(res_address))
				{
					int indexres = res_address.lastIndexOf("/");
					String res_name = indexres != -1 ? res_address.substring(indexres + 1) : res_address;

					final String res_file_copy = chatCacheDir + "/voice/" + res_name;
					holder.pv_loadprogress.setTag(res_file_copy + "pv_loadprogress");
					// Tags the voice icon with the path plus its own suffix, so it can be told
					// apart from the progress view of the same row.
					holder.iv_voiceimg.setTag(res_file_copy + "iv_voiceimg");
					
					holder.fl_content.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							File voice = new File(res_file_copy);
							// For a cached clip, what 4 is posted with arg1 as the row side, arg2
							// as the seconds and obj as the local path.
							if(voice.exists() && voice.isFile())
							{
								/* 播放语音 */
								Message msg = Message.obtain();
								msg.arg1 = itemViewType;
								msg.arg2 = voiceTime;
								msg.obj = res_file_copy;
								msg.what = 4;
								resUrl = res_file_copy;
								mHandler.sendMessage(msg);
							}
							else
							{
								File voicePath = new File(chatCacheDir + "/voice/");
								if(!voicePath.exists())
								{
									voicePath.mkdirs();
								}
								
								// Passes the seconds and the side along, so the DownloadTask posts
								// the same what 4 message after the download.
								new DownloadTask(res_address,res_file_copy,voiceTime,itemViewType).start();
							}
						}
					});
				}
				break;
		}
		
		return convertView;
	}
	
	/**
	 * Downloads one file to savePath on its own thread. On success it either posts a play message
	 * or opens the image viewer. Any exception posts what 6 with arg1 0 and a fixed text.
	 */
	private class DownloadTask extends Thread
	{
		private String download_url;
		private String savePath;
		/**
		 * 0 selects the image branch after the download.
		 */
		private int voiceTime = 0;
		private int itemViewType;
		
		public DownloadTask(String downloadUrl, String savePath)
		{
			this.download_url = downloadUrl;
			this.savePath = savePath;
		}
		
		public DownloadTask(String downloadUrl, String savePath,int voiceTime,int itemViewType)
		{
			this.download_url = downloadUrl;
			this.savePath = savePath;
			this.voiceTime = voiceTime;
			this.itemViewType = itemViewType;
		}
		
		@Override
		public void run()
		{
			try
			{
				downloadFile(download_url, savePath);
				
				// The choice rests only on voiceTime. The two-argument constructor leaves it at 0,
				// so that path always leads to the viewer.
				if (voiceTime > 0)
				{
					Message msg = Message.obtain();
					msg.arg1 = itemViewType;
					msg.arg2 = voiceTime;
					msg.obj = savePath;
					msg.what = 4;
					mHandler.sendMessage(msg);
				}
				else
				{
					Intent intent = new Intent(mContext, PhotoViewActivity.class);
					intent.putExtra("imgFileName", savePath);
					mContext.startActivity(intent);
				}
			} catch (Exception e)
			{
				Message msg = Message.obtain();
				msg.arg1 = 0;
				msg.obj = "语音不存在";
				msg.what = 6;
				mHandler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Views of one row, stored as the convertView tag so findViewById runs only when a row is
	 * inflated.
	 */
	private class ViewHolder
	{
		private ImageView iv_userhead;
		private TextView tv_username;
		private TextView tv_sendtime;
		private FrameLayout fl_content;
		private MessageTextView mtv_txtcontent;
		private ImageView iv_imgcontent;
		private MessageLoading pv_loadprogress;
		private LinearLayout ll_voicecontent;
		private ImageView iv_voiceimg;
		private TextView tv_voicetime;
	}

	/**
	 * With a known length, the total is posted as what 2 with arg1 0, and the file is
	 * preallocated. A second connection then streams the bytes, posting what 2 with arg1 1 and the
	 * running total after each chunk; a 2500-byte file reports 1024, 2048 and 2500. With an
	 * unknown length the bytes are copied with no progress. Failures propagate to the caller after
	 * cleanup.
	 */
	private void downloadFile(String download_url, String savePath) throws IOException
	{
		HttpURLConnection connection = null;
		InputStream is = null;
		RandomAccessFile threadFile = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		boolean completed = false;
		try
		{
			URL url = new URL(download_url);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5 * 1000);
			connection.setRequestMethod("GET");

			// Asking for the identity encoding keeps getContentLength at the raw byte count;
			// transparent gzip would report -1.
			connection.setRequestProperty("Accept-Encoding", "identity");
			int fileSize = connection.getContentLength();
			if (fileSize != -1)
			{
				/* 通知文件总大小 */
				Message msgTotalSize = Message.obtain();
				msgTotalSize.what = 2;
				msgTotalSize.obj = savePath;
				msgTotalSize.arg1 = 0;
				msgTotalSize.arg2 = fileSize;
				mHandler.sendMessage(msgTotalSize);
				
				// The "rwd" mode writes each chunk to storage synchronously, and setLength
				// preallocates the full size. The first connection served only to read the
				// headers.
				threadFile = new RandomAccessFile(savePath, "rwd");
				threadFile.setLength(fileSize);
				connection.disconnect();

				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(5 * 1000);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Range", "bytes=" + 0 + "-" + fileSize);
				is = connection.getInputStream();
				
				byte[] buffer = new byte[1024];
				int length = -1;
				int sum = 0;
				while ((length = is.read(buffer)) != -1)
				{
					threadFile.write(buffer, 0, length);
					
					/* 通知已下载大小 */
					Message msgProgressSize = Message.obtain();
					msgProgressSize.what = 2;
					msgProgressSize.obj = savePath;
					msgProgressSize.arg1 = 1;
					sum += length;
					msgProgressSize.arg2 = sum;
					mHandler.sendMessage(msgProgressSize);
				}
			}
			else
			{
				byte[] buf = new byte[1024];
				connection.connect();
				bis = new BufferedInputStream(connection.getInputStream());
				fos = new FileOutputStream(savePath);
				while (true)
				{
					int size = bis.read(buf);
					if (size == -1)
					{
						break;
					}
					fos.write(buf, 0, size);
				}
			}
			// Set only after the whole body is written. Otherwise the finally block deletes the
			// file, so a partial file never passes the exists check that decides between opening
			// and downloading.
			completed = true;
		}
		finally
		{
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if(threadFile != null)
			{
				try
				{
					threadFile.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if(bis != null)
			{
				try
				{
					bis.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if(connection != null)
			{
				try
				{
					connection.disconnect();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if(!completed)
			{
				new File(savePath).delete();
			}
		}
	}
}
