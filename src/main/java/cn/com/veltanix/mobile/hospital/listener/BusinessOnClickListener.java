/*
 * Click handler that opens a fixed activity class from the stored context and always passes the
 * same four extras: HOSPID empty, DEPTID "0", JYM "B003" and YYJL "1".
 */
package cn.com.veltanix.mobile.hospital.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class BusinessOnClickListener implements View.OnClickListener {
    private Class<?> classObject;
    private Context context;

    /**
     * Both arguments are kept as given; the context must be able to start activities, since
     * onClick calls startActivity on it.
     */
    public BusinessOnClickListener(Context context, Class<?> classObject) {
        this.classObject = classObject;
        this.context = context;
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(context, classObject);
        intent.putExtra("HOSPID", "");
        intent.putExtra("DEPTID", "0");
        intent.putExtra("JYM", "B003");
        intent.putExtra("YYJL", "1"); // 预约记录，1预约列表首页

        context.startActivity(intent);
    }
}
