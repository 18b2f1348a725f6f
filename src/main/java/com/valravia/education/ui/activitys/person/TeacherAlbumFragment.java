/*
 * Shows a teacher's album as a grid of thumbnails, and tapping a cell opens a full-size image
 * browser. init reads the teacher id from the arguments and takes the album's media list from the
 * TeacherManager cache. It hands that list to the inner adapter, which loads each image with a
 * thumbnail suffix appended. When an ACTION_GET_TEACHER_INFO success event arrives for this
 * teacher, update reads the cache again and swaps the adapter's data in place. createView must run
 * before init, because init uses the grid and the empty layout that createView finds.
 */
package com.valravia.education.ui.activitys.person;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valravia.education.common.ActivityHelper;
import com.valravia.education.common.Const;
import com.valravia.education.manager.TeacherManager;
import com.valravia.education.model.AlbumMediaListItem;
import com.valravia.education.model.ImageItem;
import com.valravia.education.model.TeacherDetail;
import com.valravia.education.teacherqa.R;
import com.valravia.education.ui.BaseFragment;
import com.valravia.education.ui.widgets.EmptyLayout;
import com.valravia.education.ui.widgets.NetworkImageView;
import com.common.lib.appcompat.AbstractAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师相册视图
 */
public class TeacherAlbumFragment extends BaseFragment {

	private GridView mGridView;
	private TeacherAlbumAdapter mAdapter;
	private EmptyLayout mEmptyLayout;
	/**
	 * Set by newInstance and again from the arguments in init. While it is empty, onReceive
	 * accepts success events for any teacher.
	 */
	private String mTeacherId;

	/**
	 * Appended to each image URL only for grid cells; the image browser gets the plain img URL.
	 */
	private String mThumbnailSuffix = "@150w_150h_1e_1c";

	public static TeacherAlbumFragment newInstance(String id) {
		TeacherAlbumFragment fragment = new TeacherAlbumFragment();
		fragment.mTeacherId = id;
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_teacher_album;
	}

	@Override
	public void createView(LayoutInflater inflater, ViewGroup container,
			View parentView, Bundle savedInstanceState) {
		mGridView = (GridView) parentView
				.findViewById(R.id.fragment_teacher_introduction_album_gridView);
		mEmptyLayout = (EmptyLayout) parentView
				.findViewById(R.id.empty_view);
		
	}

	@Override
	public void init(Bundle savedInstanceState) {
		mEmptyLayout.setEmptyLayoutInstructionText(R.string.empty_teacher_album);
		mEmptyLayout.setTextGravity(Gravity.CENTER);
		// The grid shows this layout in its place whenever the adapter has no items, so an album
		// with no media shows the empty-album text.
		mGridView.setEmptyView(mEmptyLayout);
		List<AlbumMediaListItem> list = null;
		Bundle bundle = getArguments();
		if (null != bundle) {
			mTeacherId = bundle.getString("id");
			TeacherDetail detaile = TeacherManager
					.getInstance().getTeacherInfo(mTeacherId);
			if (null != detaile && null != detaile.album) {
				list = detaile.album.media_list;
			}
		}

		// A missing teacher, album or media list all end as an empty list, so the adapter never
		// holds null and the empty view appears.
		if (null == list) {
			list = new ArrayList<AlbumMediaListItem>();
		}
		mAdapter = new TeacherAlbumAdapter(getActivity());
		mAdapter.setData(list);
		mGridView.setAdapter(mAdapter);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the adapter's current list, so after an update the browser shows the new
				// media. Every item is copied in order, so the tapped position points at the same
				// image: tapping the third of five cells opens the browser at position 2 of five
				// URLs.
				List<AlbumMediaListItem> list = mAdapter.getData();
				ArrayList<ImageItem> imageUrlList = new ArrayList<ImageItem>();
				int listSize = list.size();
				for (int i = 0; i < listSize; i++) {
					AlbumMediaListItem item = list.get(i);
					ImageItem imageItem = new ImageItem();
					imageItem.imageUrl = item.img;
					imageUrlList.add(imageItem);
				}

				Intent imageBrowserIntent = ActivityHelper
						.getImageBrowserItent(getActivity(), imageUrlList,
								position);
				startActivity(imageBrowserIntent);
			}
		});
	}

	@Override
	public void onReceive(String action, int eventType, Bundle bundle) {
		super.onReceive(action, eventType, bundle);
		if ("ACTION_GET_TEACHER_INFO".equals(action)) {
			switch (eventType) {
			case Const.NOTIFY_TYPE.TYPE_SUCCEED:
				String id = bundle.getString("id");
				// && binds tighter than ||, so this passes when no id is set or when the event's
				// id equals it. With mTeacherId "7", an event for "8" is ignored.
				if (TextUtils.isEmpty(mTeacherId)
						|| !TextUtils.isEmpty(mTeacherId)
						&& mTeacherId.equals(id)) {
					update(id);
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void setBroadcaseFilter(IntentFilter filter) {
		filter.addAction("ACTION_GET_TEACHER_INFO");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	public void update(String id) {
		// The grid is null until createView has run, so an early call returns without touching any
		// view.
		if (TextUtils.isEmpty(id) || mGridView == null) {
			return;
		}
		List<AlbumMediaListItem> list = null;
		
		TeacherDetail detaile = TeacherManager.getInstance()
				.getTeacherInfo(id);
		if (null != detaile && null != detaile.album) {
			list = detaile.album.media_list;
		}

		// Same fallback as init, so a refresh that finds no media empties the grid instead of
		// keeping the old images.
		if (null == list) {
			list = new ArrayList<AlbumMediaListItem>();
		}
		mAdapter.setData(list);
		mAdapter.notifyDataSetChanged();
	}

	private class TeacherAlbumAdapter extends
			AbstractAdapter<AlbumMediaListItem> {

		public TeacherAlbumAdapter(Context context) {
			super(context);
		}

		@Override
		public int getLayoutId() {
			return R.layout.layout_teacher_album_item;
		}

		@Override
		public void initView(int position, View convertView,
				AlbumMediaListItem item) {
			NetworkImageView imageView = (NetworkImageView) convertView
					.findViewById(R.id.layout_teahcer_album_imageView);
			imageView.setImageUrl(item.img
					+ mThumbnailSuffix);
		}

	}
}
