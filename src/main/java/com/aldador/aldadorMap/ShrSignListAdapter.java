/*
 * Fills each row of a searched map-sign list with the sign's decoded name and an icon for its
 * object type, and sends taps on the row's locate and edit buttons to a ShrSignListListern. Icons
 * are loaded from JNIOMapSrv on first use and kept in the caller-supplied SparseArray keyed by
 * object type, so rows of the same type reuse one bitmap. The listener gets the adapter, row
 * position, row view and parent, plus CLICK_TYPE_LOCATE or CLICK_TYPE_EDIT as the action code.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class ShrSignListAdapter  extends ArrayAdapter<SrhMapSign>{
	LayoutInflater mInflater = null;
	List<SrhMapSign> mList = null;
	/**
	 * Owned by the caller and written by getView; sharing it across adapters shares the cache.
	 */
	SparseArray<Bitmap> iconHash = null;
	int mResourceId = 0;
	public static final int CLICK_TYPE_EDIT = 0;
	public static final int CLICK_TYPE_LOCATE = 1;
	
	int mActionImgRes = 0;
	int mActionImgBg = 0;
	
	ShrSignListListern l = null;
	
	public ShrSignListAdapter(Context context, List<SrhMapSign> objects, SparseArray<Bitmap> iconHash, ShrSignListListern l) {
		super(context, R.layout.item_srh_map_sign, objects);
		mResourceId = R.layout.item_srh_map_sign;
		mInflater = LayoutInflater.from(context);
		mList = objects;
		this.iconHash = iconHash;
		this.l = l;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mResourceId, null);
		}
		
		ImageView imageView_pic	= (ImageView) convertView.findViewById(R.id.imageView_pic);
		TextView textView_text = (TextView) convertView.findViewById(R.id.textView_text);
		Button btn_locate = (Button) convertView.findViewById(R.id.btn_locate);
		Button btn_edit = (Button) convertView.findViewById(R.id.btn_edit);
		
		SrhMapSign obj = mList.get(position);

		String strName = oChg.U8ToS(obj.strName);
		oFun.setTextViewTxt(textView_text, strName);
		
		// Cache lookup by object type; a decode that yields null is not stored, so that type is
		// fetched again on the next row.
		Bitmap bmp = this.iconHash.get(obj.iObjType);
		if( null == bmp ) {
			byte[] bb = JNIOMapSrv.GetMapObjImgBuf(obj.iObjType, false);
			bmp = oChg.bytes2img(bb);
			if( null != bmp ) {
				this.iconHash.put(obj.iObjType, bmp);
			}
		}
		imageView_pic.setImageBitmap(bmp);
		
		if( null != this.l ) {
			
			// Row values are copied into finals so the click handlers report the position this
			// view was last bound to; rebinding a recycled view replaces both handlers.
			final int iPosi = position;
	 		final View iConvertView = convertView;
	 		final ViewGroup iParent = parent;
			btn_locate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					l.doIItemListAction(ShrSignListAdapter.this, iPosi, iConvertView, iParent, CLICK_TYPE_LOCATE);
				}
			});
			btn_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					l.doIItemListAction(ShrSignListAdapter.this, iPosi, iConvertView, iParent, CLICK_TYPE_EDIT);
				}
			});
		} else {
			btn_locate.setOnClickListener(null);
		}
		return convertView;
	}
}
