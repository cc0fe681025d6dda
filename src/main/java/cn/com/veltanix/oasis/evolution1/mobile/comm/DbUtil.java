package cn.com.veltanix.oasis.evolution1.mobile.comm;

import java.sql.Clob;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能描述：操作数据库公共类
 */
public class DbUtil {

	
	/**
	 * 功能描述：精灵标记-
	 */
	public static final String SPRITEFLAG = "-";
	
	/**
	 * 功能描述：字符串转boolean类型
	 * 
	 * 
	 * @param str
	 *            要转换的字符串
	 * @return true 要转换字符串为true,反之false
	 */
	public static boolean getStringToBoolean(String str) {
		// Case-insensitive: "1", "true" and "TRUE" give true; null and anything else give false.
		return str != null
				&& ("1".equals(str.toLowerCase()) || "true"
						.equals(str.toLowerCase())) ? true : false;
	}
	
	/**
	 * 功能描述：读取CLOB字段
	 * 
	 * @param clob
	 *            CLOB字段
	 * @return 字符串
	 */
	public static String readClobToString(Clob clob) {
		String nvrmcListenerString = null;
		try {
			// Clob positions start at 1, so this reads from the first character. A SQLException
			// yields null.
			nvrmcListenerString = clob.getSubString(1, (int) clob
					.length());
		} catch (SQLException es) {
			es.printStackTrace();
		}
		return nvrmcListenerString;
	}

	/**
	 * 功能描述：读取反射回来的Object字段
	 * 
	 * 
	 * @param obj
	 *            Object字段
	 * @return Integer类型，默认为-1
	 */
	public static int readDbInt(Object obj) {
		// Null or empty gives -1. Inner whitespace is removed before parsing, so " 1 2 " gives 12.
		if (obj == null || readDbString(obj).equals(""))
			return -1;
		return Integer.parseInt(clearNumberString(obj));
	}

	/**
	 * 功能描述：读取反射回来的Object字段
	 * 
	 * @param obj
	 *            为Object类型
	 * @return String类型
	 */
	public static String readDbString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/**
	 * 功能描述：读取反射回来的Object字段
	 * 
	 * @param obj
	 *            为Object类型
	 * @return Integer类型
	 */
	public static int readDbInt0(Object obj) {
		if (obj == null || readDbString(obj).equals(""))
			return 0;
		return Integer.parseInt(clearNumberString(obj));
	}

	/**
	 * 功能描述：读取反射回来的Object字段
	 * 
	 * @param obj
	 *            为Object类型
	 * @return 长整型，默认为-1
	 */
	public static Long readDbLong(Object obj) {
		// Null or empty gives -1, and whitespace is removed before Long.valueOf.
		if (obj == null)
			return -1l;
		if (!readDbString(obj).equals(""))
			return Long.valueOf(clearNumberString(obj));
		return -1l;
	}

	/**
	 * 功能描述：读取反射回来的Object字段
	 * 
	 * @param obj
	 *            为Object类型
	 * @return 长整型，默认为0
	 */
	public static Long readDbLong0(Object obj) {
		if (obj == null)
			return 0l;
		if (!readDbString(obj).equals(""))
			return Long.valueOf(clearNumberString(obj));
		return 0l;
	}

	/**
	 * 功能描述：读取反射回来的Object字段
	 * 
	 * @param obj
	 *            为Object类型
	 * @return 双精度类型，默认为-1
	 */
	public static Double readDbDouble(Object obj) {
		if (obj == null)
			return -1d;
		if (!readDbString(obj).equals(""))
			return Double.valueOf(clearNumberString(obj));
		return -1d;
	}

	/**
	 * 功能描述：读取反射回来的Object字段
	 * 
	 * @param obj
	 *            为Object类型
	 * @return 双精度类型，默认为0
	 */
	public static Double readDbDouble0(Object obj) {
		if (obj == null)
			return 0d;
		if (!readDbString(obj).equals(""))
			return Double.valueOf(clearNumberString(obj));
		return 0d;
	}

	/**
	 * 功能描述：读取反射回来的Object字段
	 * 
	 * @param obj
	 *            为Object类型
	 * @return 单精度类型，默认为-1
	 */
	public static Float readDbFloat(Object obj) {
		if (obj == null)
			return -1f;
		if (!readDbString(obj).equals(""))
			return Float.valueOf(clearNumberString(obj));
		return -1f;
	}

	/**
	 * 功能描述：读取反射回来的Object字段
	 * 
	 * @param obj
	 *            为Object类型
	 * @return 单精度类型，默认为0
	 */
	public static Float readDbFloat0(Object obj) {
		if (obj == null)
			return 0f;
		if (!readDbString(obj).equals(""))
			return Float.valueOf(clearNumberString(obj));
		return 0f;
	}

	/**
	 * 功能描述：读取Checkbox字段
	 * 
	 * @param obj
	 *            Object字段
	 * @return Integer类型
	 */
	public static int readCheckboxToInt(Object obj) {
		// Only a case-insensitive "true" gives 1; "1" gives 0, unlike getStringToBoolean.
		return (obj != null && !readDbString(obj).equals("") && readDbString(
				obj).toLowerCase().equals("true")) ? 1 : 0;
	}

	/**
	 * 功能描述：读取Checkbox字段
	 * 
	 * @param obj
	 *            Object字段
	 * @return String类型
	 */
	public static String readCheckboxToString(Object obj) {
		return obj == null ? "0" : (readDbString(obj).equals("") ? "0"
				: (readDbString(obj).toLowerCase().equals("true") ? "1" : "0"));
	}
	
	/**
	 * 功能描述:获得sql Like语法的字符串    精灵标志为“，”
	 * 
	 * 
	 * @param str 输入字符串
	 *            结构“,aa,bb,”
	 * @return 将输入字符串转化成形如 “,aa,,bb,”的字符串
	 * 
	 */
	public static String getSqlCharsForLike(String str) {
		// Example: "aa,,bb" and ",aa,bb," both give ",aa,,bb,", because empty segments are
		// skipped.
		String spriteFlag=",";
		String result = "";
		if (str == null || "".equals(str)) {
			return "";//如果是空则返回空串
		}
		String[] _s = str.split(spriteFlag);
		for (int i = 0; i < _s.length; i++) {
			if (!"".equals(_s[i])) {
				result += spriteFlag + _s[i]+spriteFlag;
			}
		}
		return result;
	}
	
	/**
	 * 保留两位小数
	 * @param f
	 * @param a
	 * @return
	 */
	public static float round(float f ,int a){
		// Scales by 100 and rounds half up: 3.14159 becomes 314, then 3.14.
		return (float)(Math.round(f*100))/100;
	}
	
	/**
	 * 功能描述：将SELECT语句开头替换为select top 10000000000
	 * @param sql
	 * @return
	 */
	public static String sqlServerTop10000000000(String sql) {
		// Leading whitespace and SELECT match in any case. An existing TOP n is replaced rather
		// than added to.
		sql = sql.replaceAll("^(\\s)*[Ss][Ee][Ll][Ee][Cc][Tt](\\s)*([Tt][Oo][Pp](\\s)+[0-9]+)?", "select top 10000000000  ");
		return sql;
	}
	
	/**
	 * 
	 * 功能描述：格式化SQL
	 * @param sql
	 * @return
	 */
	public static String replaceFormatSqlOrderBy(String sql) {
		// sql中空格处理,忽略大小写处理...
		sql = sql.replaceAll("(\\s)+", " ");

		// 在处理带ORDER BY尾部会有空格！

		int orderIndex;
		String frontSql;
		String orderSql;
		// 如果后面有)则不做处理！
		if ((orderIndex = sql.toLowerCase().lastIndexOf("order by")) > sql
				.toLowerCase().lastIndexOf(")")) {
			// Only an ORDER BY after the last ')' is removed, so one inside a subquery stays. If
			// neither is present, both indexes are -1 and nothing is cut. Example: "select a from
			// t order by a desc, b" gives "select a from t ".
			frontSql = sql.substring(0, orderIndex);
			orderSql = sql.substring(orderIndex);

			orderSql = orderSql
					.replaceAll(
							"[oO][rR][dD][eE][rR] [bB][yY] [a-zA-Z0-9_.]+((\\s)+(([dD][eE][sS][cC])|([aA][sS][cC])))?(( )*,( )*[a-zA-Z0-9_.]+(( )+(([dD][eE][sS][cC])|([aA][sS][cC])))?)*",
							"");

			sql = frontSql + orderSql;

		}

		return sql;
	}
	
	/**
	 * 功能描述：按空格拆分关键字，生成多个字段的LIKE条件
	 * 
	 * 
	 * @param fieldNames
	 * @param key
	 * @return
	 */
	public static String getSqlLike(String[] fieldNames,String key){
		// Builds one group per field and non-empty word, joined by OR. A word containing a
		// full-width ＆ becomes an AND of its parts. Example: field name with key "a b＆c" gives
		// roughly ((NAME LIKE '%a%') OR (NAME LIKE '%b%' AND NAME LIKE '%c%')). If no word is
		// usable, the result is "".
		String likeStr="(";
		// 单引号转义，防止SQL注入
		String[] s = key.replace("'", "''").split(" ");
		for (int j = 0; j < fieldNames.length; j++) {
			for (int i = 0; i < s.length; i++) {
				if (!"".equals(s[i])) {
					// A length of 1 means only the opening '(' is present so far, so this group
					// needs no OR.
					if (likeStr.length() != 1) {
						likeStr += " OR (";
					} else {
						likeStr += " (";
					}
					// 判断字符是否含有 '＆'
					if (s[i].indexOf("＆") != -1) {
						String[] _andS = s[i].split("＆");
						String _andResult = "";
						for (int x = 0; x < _andS.length; x++) {
							if (_andS[x].equals(""))
								continue;
							if (_andResult.equals("")) {
								_andResult = " "
										+ fieldNames[j].toUpperCase()
										+ " LIKE '%" + _andS[x] + "%'  ";
							} else {
								_andResult += " AND "
										+ fieldNames[j].toUpperCase()
										+ " LIKE '%" + _andS[x] + "%'  ";
							}
						}
						likeStr += " " + _andResult + " ";
					} else {
						likeStr += " "
								+ fieldNames[j].toUpperCase()
								+

								" LIKE '%" + s[i] + "%'  ";
					}
					likeStr += " ) ";
				}
			}
		}
		likeStr += ")";
		return likeStr.equals("()") ? "" : likeStr;
	}
	
	/**
	 * 功能描述：逻辑1或0反转
	 * 
	 * 
	 * @param value
	 *            值
	 * @return 逻辑1或0
	 */
	public static Integer reverseBooleanField(Integer value) {
		// Anything but 1 gives 1. A null value throws on unboxing.
		return value == 1 ? 0 : 1;
	}
	/**
	 * 功能描述：逻辑1或0反转
	 * 
	 * 
	 * @param value 值
	 * @return 逻辑1或0
	 */
	public static Integer reverseBooleanField(String value) {
		int _value= readDbInt0(value);
		return _value == 1 ? 0 : 1;
	}
	
	/**
	 * 功能描述：获得字符的个数
	 * 
	 * @param content
	 *            内容字符
	 * @param character
	 *            字符
	 * @return 字符个数
	 */
	public static int countChar(String content, String character) {
		int count = 0;
		// character is treated as a regex, so '.' matches any character; metacharacters must be
		// escaped to count them literally. Matches never overlap.
		Pattern p = Pattern.compile(character);
		Matcher m = p.matcher(content);
		while (m.find()) {
			count++;
		}
		return count;
	}
	
	/**
	 * 
	 * 功能描述：获取不存在的树的上级节点(仅仅适处理树的上级id字段为一个条件)
	 * @param ls
	 * @param lsFieldName
	 * @param classIdFieldName
	 * @return
	 */
	public static String getSqlCharsForTreeClass_minNodes(List ls,String lsFieldName,String classIdFieldName){
		// Keeps each value that is not the parent of another (the other begins with it and "-"), so
		// "1" and "10" both stay. Example: "1", "1-2", "3" give roughly (F LIKE '1-2-%' OR F LIKE
		// '3-%'). An empty list gives "()".
		String _tmp = "";//临时字符
		String result="";//最终返回字符
		String resultSqlLike="";//返回sql like 语句
		
		//计算不存在的类型
		 Iterator iterator = ls.iterator();
		 while(iterator.hasNext()){
		Map mm = (Map)iterator.next();
		String _v = readDbString(mm.get(lsFieldName));
		//追加条件
		_tmp=_tmp+","+_v+",";
		 }
		 
		 //读取不存在的类型
		 iterator = ls.iterator();
		 while(iterator.hasNext()){
		Map mm = (Map)iterator.next();
		String _v = readDbString(mm.get(lsFieldName));
		if(_tmp.replaceAll(","+_v+",","").indexOf(","+_v+"-") ==-1){
			//为非本身类型
			//结果  追加条件
			result =result+","+_v+",";
		}
		 }
		 
		 //分析
		 String[] _s = result.split(",");
		 for(int i=0;i<_s.length;i++){
			 if(!_s[i].equals("")){
				 //如果有效
				 if(!resultSqlLike.equals("")){
					 resultSqlLike+=" OR ";
				 }
				 resultSqlLike+=classIdFieldName+" LIKE '"+_s[i]+"-%' ";
			 }
		 }
		 return "("+resultSqlLike+")";
	}
	
	/**
	 * 功能描述：清除对象中的数字中间的空白
	 * @param obj
	 * @return
	 */
	public static String clearNumberString(Object obj){
		// Removes all whitespace, e.g. " 1 2 " becomes "12"; obj must not be null.
		return obj.toString().replaceAll("\\s+", "");
	}
	
}
