/*
 * Lists maps by their BZJBMC text and shows a letter header above a row when its first pinyin
 * letter differs from the row before. pinyin4j converts each name to lowercase, toneless pinyin,
 * and the first letter is uppercased to form the section letter. Headers come out grouped only if
 * the list is already ordered by that letter. getPositionForSection scans the rows in order to
 * find the first row with a given letter. The fields fullPinYin and firstChar are shared by
 * getView, setSection and getPositionForSection, so setSection relies on getView having just set
 * fullPinYin.
 */
package cn.com.veltanix.oasis.evolution1.mobile.alphabetlistview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.veltanix.mobile.hospital.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class MyAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	private ArrayList<HashMap<String, String>> stringArray;
	private String firstChar;
	private String preFirstChar;
	private static HanyuPinyinOutputFormat spellFormat = new HanyuPinyinOutputFormat();
	private String fullPinYin;
	private String preFullPinYin;

	public MyAdapter(Context _context, ArrayList<HashMap<String, String>> t) {
		this.stringArray = t;
		this.context = _context;
	}

	public int getCount() {
		return stringArray.size();
	}

	public Object getItem(int position) {
		return stringArray.get(position);
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View v, ViewGroup parent) {

		// A new row is inflated on every call, so its header starts with no label left over from
		// an earlier row.
		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.listview_row, null);
		LinearLayout header = (LinearLayout) view.findViewById(R.id.section);

		// 当前文本
		String l = stringArray.get(position).get("BZJBMC");

		 // The shared static format is configured before any conversion. getPositionForSection
		 // uses the same object without setting it.
		 spellFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
         spellFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
         spellFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		//拼音
		try {
			// Syllables are joined with no separator, and only the first character of the result
			// matters for the section letter.
			fullPinYin = PinyinHelper.toHanyuPinyinString(l.toString(),
					spellFormat, "");
		} catch (BadHanyuPinyinOutputFormatCombination e1) {
			e1.printStackTrace();
		}
		//第一个大写字母
		firstChar = fullPinYin.substring(0, 1).toUpperCase();

		// 显示当前字段
		// 如果是第一行
		if (position == 0) {
			setSection(header, l);
		} else {
			// 前一个
			String preL = stringArray.get(position - 1).get("BZJBMC");
			
			try {
				preFullPinYin = PinyinHelper.toHanyuPinyinString(preL.toString(),
						spellFormat, "");
			} catch (BadHanyuPinyinOutputFormatCombination e1) {
				e1.printStackTrace();
			}
			preFirstChar = preFullPinYin.substring(0, 1).toUpperCase();
			if (!firstChar.equals(preFirstChar)) {
				setSection(header, l);
			} else {
				// A row that shares the previous letter hides the header entirely, so it takes no
				// space.
				header.setVisibility(View.GONE);
			}
		}

		TextView textView = (TextView) view.findViewById(R.id.textView);
		textView.setText(l);

		return view;
	}

	/**
	 * Builds the header label from fullPinYin, so it must run right after fullPinYin is set for
	 * the current row. It adds a new TextView to the freshly inflated header.
	 */
	private void setSection(LinearLayout header, String l) {
		TextView tv = new TextView(context);
		firstChar = fullPinYin.substring(0, 1).toUpperCase();

		header.setBackgroundColor(0xff57b021);
		tv.setTextColor(Color.WHITE);
		tv.setText(firstChar);
		tv.setTextSize(20);
		tv.setPadding(5, 0, 0, 0);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		header.addView(tv);
	}

	@Override
	public int getPositionForSection(int section) {
		// '#' maps to row 0. Any other section is compared as a char with the uppercased first
		// letter, so callers pass letters such as 'B'. The method returns -1 if no row matches.
		if(section==('#')){
			return 0;
		}else{
			for (int i = 0; i < stringArray.size(); i++) {
				String l = stringArray.get(i).get("BZJBMC");
				try {
					// This loop overwrites the shared fullPinYin field that getView and setSection
					// also use.
					fullPinYin = PinyinHelper.toHanyuPinyinString(l.toString(),
							spellFormat, "");
				} catch (BadHanyuPinyinOutputFormatCombination e1) {
					e1.printStackTrace();
				}
				
				char firstChar = fullPinYin.substring(0, 1).toUpperCase().toCharArray()[0];
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position is reported as section 0.
		return 0;
	}

}
