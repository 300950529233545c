/*
 * Shows the weather for one city whose name comes from the intent's "strCityName" extra. onCreate
 * asks for realtime weather without waiting for the answer, then loads the stored forecasts and
 * fills up to four day rows. updateRealtime and updateForecast each act only on records whose
 * decoded city name equals cityName. The realtime temperature is kept in tempSuffix, so the first
 * day title keeps it when the forecast is redrawn. The activity stores itself in
 * AppState.forecastActivity while alive and clears that field in onDestroy.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Date;

public class ForecastActivity extends Activity {
	String cityName;
	TextView titleView;
	TextView dayTitleView0;
	TextView dayContentView0;
	TextView dayTitleView1;
	TextView dayContentView1;
	TextView dayTitleView2;
	TextView dayContentView2;
	TextView dayTitleView3;
	TextView dayContentView3;
	
	/**
	 * Label of the first row. updateRealtime reuses it to rebuild that title with the temperature
	 * appended.
	 */
	String dayTitle = "今天";
	/**
	 * Stays empty until a realtime record for this city arrives; it then becomes, for example, "
	 * (23℃)" after the first title.
	 */
	String tempSuffix = "";
	
	public void updateRealtime(WeatherRealtime info)
	{
		// Records for other cities are ignored.
		if(ByteUtil.toText(info.strCityName).equals(cityName))
		{
		    tempSuffix=" ("+ByteUtil.toText(info.strTgd1)+"℃)";
		    ViewUtil.setViewText(dayTitleView0, dayTitle+tempSuffix);
		}
	}
	
	public void updateForecast(WeatherForecast []forecastInfoList)
	{
		if(forecastInfoList==null)
			return;
		String weekDays[]={"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
		TextView dayTitleViewList[]={dayTitleView0,dayTitleView1,dayTitleView2,dayTitleView3};
		TextView dayContentViewList[]={dayContentView0,dayContentView1,dayContentView2,dayContentView3};
		
		// Both times are in seconds, so they are multiplied by 1000 for Date. fcstDayW is the
		// forecast's weekday, with 0 for Sunday, and it indexes weekDays, which starts at Sunday.
		int curTime=JNIOmClient.GetSrvTime();
		int fcstTime=JNIOMapLib.GetStocksUpdateTime(2);
		Date curDay=new Date(((long)curTime)*1000);
		Date fcstDay=new Date(((long)fcstTime)*1000);
		int fcstDayW=fcstDay.getDay();
		for(int i=0;i<forecastInfoList.length;++i)
		{
			if(ByteUtil.toText(forecastInfoList[i].strCityName).equals(cityName))
			{
				// Only four view pairs exist, so at most four days are shown. If nDayNum is
				// smaller, the later rows keep their previous text.
				for(int j=0;j<forecastInfoList[i].nDayNum&&j<4;++j)
				{
					String strT1=ByteUtil.toText(forecastInfoList[i].ForeDate[j].strT1);
					String strT2=ByteUtil.toText(forecastInfoList[i].ForeDate[j].strT2);
					String strS1=ByteUtil.toText(forecastInfoList[i].ForeDate[j].strS1);
					String strS2=ByteUtil.toText(forecastInfoList[i].ForeDate[j].strS2);
					String strP1=ByteUtil.toText(forecastInfoList[i].ForeDate[j].strP1);
					String strP2=ByteUtil.toText(forecastInfoList[i].ForeDate[j].strP2);
					String strD1=ByteUtil.toText(forecastInfoList[i].ForeDate[j].strD1);
					String strD2=ByteUtil.toText(forecastInfoList[i].ForeDate[j].strD2);
					
					String strDay,strNight;
					// Each line reads: temperature, the S field, the D field, then wind force from
					// the P field. The 1 fields are used for daytime and the 2 fields for night.
					strDay=strT1+"℃, "+strS1+", "+strD1+", "+"风力"+strP1;
					strNight=strT2+"℃, "+strS2+", "+strD2+", "+"风力"+strP2;
					
					String strContent="白天: "+strDay+"\n"+"夜间: "+strNight+"\n";
					dayContentViewList[j].setText(strContent);
					
				}
			}
		}
		for(int i=0;i<dayTitleViewList.length;++i)
		{
			if(i==0)
			{
				// The first row reads "today" only when the server date and the forecast date fall
				// on the same local calendar day; otherwise it shows a weekday name plus the
				// temperature suffix.
				if(curDay.getYear()==fcstDay.getYear()&&curDay.getMonth()==fcstDay.getMonth()&&curDay.getDate()==fcstDay.getDate())
				{
					dayTitle="今天";
				}
				else
				{
					dayTitle=weekDays[(i+fcstDayW)%weekDays.length];
				}
				ViewUtil.setViewText(dayTitleViewList[i],dayTitle+tempSuffix);
			}
			else
			{
				// The modulo wraps the week. Example: a Friday forecast has fcstDayW 5, so row 2
				// gets (2+5)%7 = 0, Sunday.
				ViewUtil.setViewText(dayTitleViewList[i],weekDays[(i+fcstDayW)%weekDays.length]);
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		
		// The extras bundle must exist and hold "strCityName".
		cityName=bundle.getString("strCityName");
		
		JNIOMapLib.GetWeatherRealAsyn(ByteUtil.toBytes(cityName));
		
		this.setContentView(R.layout.forecast);
		titleView = (TextView)findViewById(R.id.textView_title);
		dayTitleView0 = (TextView)findViewById(R.id.textView_dayTitle0);
		dayContentView0 = (TextView)findViewById(R.id.textView_dayContent0);
		dayTitleView1 = (TextView)findViewById(R.id.textView_dayTitle1);
		dayContentView1 = (TextView)findViewById(R.id.textView_dayContent1);
		dayTitleView2 = (TextView)findViewById(R.id.textView_dayTitle2);
		dayContentView2 = (TextView)findViewById(R.id.textView_dayContent2);
		dayTitleView3 = (TextView)findViewById(R.id.textView_dayTitle3);
		dayContentView3 = (TextView)findViewById(R.id.textView_dayContent3);
		
		titleView.setText(cityName);
		
		// Views must already be bound, because updateForecast writes into them. Code 2 is the same
		// one used for GetStocksUpdateTime.
		JNIOMapLib.DBGetStocks(2, false);
		WeatherForecast []forecastInfoList=JNIOMapLib.GetWeatherForeInfo();
		updateForecast(forecastInfoList);
		
		// Registered only after the views exist, so callers reaching the activity through this
		// field find the views ready.
		AppState.forecastActivity=this;
	}
	@Override
	protected void onDestroy()
	{
		AppState.forecastActivity=null;
		super.onDestroy();
	}

}
