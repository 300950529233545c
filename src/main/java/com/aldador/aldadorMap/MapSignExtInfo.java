package com.aldador.aldadorMap;

import java.io.Serializable;

/**
 * Serializable; keep serialVersionUID fixed or earlier serialized data no longer loads. The
 * min/max level pairs are not checked here to be in order.
 */
class MapSignExtInfo implements Serializable {

	private static final long serialVersionUID = -7047808145883892528L;
	
	long idExt;
	byte[] strExtTypeName;//扩展数据类型
	int nExtDataLen;//扩展数据长度
	int iFontSize;
	byte[] strFontName;//字体名称
	float fFontRotateAngle;//字体旋转角度
	int bFontEffect;//字体属性
	int dwFontClr;//字体颜色
	int iFontAlpha;//字体Alpha
	int bFontBkStyle;//背景样式	
	int dwFontBkClr;//背景颜色
	int bFontWithBox;//是否有边框	
	int bFontZoomWithMap;//随地图缩放
	int nFontMinLevel;//字体可见最小层级
	int nFontMaxLevel;//字体可见最大层级
	int nFontBindLevel;//字体绑定层级	
	int bExtMapShow;//是否显示扩展图片
	int bExtEditable;//扩展图片大小可调整
	int nExtMapAlpha;//扩展图片透明度
	float fXScale;//扩展图片缩放比例
	float fYScale;
	int bExtMapZoom; //随地图缩放
	float fMapRotateAngle;//扩展图片旋转角度
	int bNoHotMapEvent;//不接受扩展图片点击事件
	int bNoHotFontEvent;//不接受字体点击事件
	int nExtMapWidth;//扩展图片宽度
	int nExtMapHeight;//扩展图片高度
	int nExtMapBindLevel;//扩展图片绑定层级	
	int nExtMapMinLevel;//扩展图片最小层级	
	int nExtMapMaxLevel;//扩展图片最大层级
}
