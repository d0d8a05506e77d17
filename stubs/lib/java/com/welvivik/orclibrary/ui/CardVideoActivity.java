/*
 * Stand-in for com.welvivik.orclibrary.ui.CardVideoActivity, the maker's OCR screen that films a
 * vehicle licence or a purchase invoice and reads its fields (camera and recognizer: a device, not
 * available here). This one shows a form where the user types the fields a scan would read. "完成"
 * returns them with RESULT_OK as the bean the app expects (extra "bean": VehicleLicenseBean for
 * ORCType.VEHICLE_LICENSE, CarInvoiceBean for ORCType.INVOICE_BUYCAR, extra "KEY_TYPE") and, in
 * place of the photo, a picture of the filled form (extra "filePath").
 */
package com.welvivik.orclibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvivik.orclibrary.bean.CarInvoiceBean;
import com.welvivik.orclibrary.bean.VehicleLicenseBean;
import com.welvivik.orclibrary.common.ORCType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class CardVideoActivity extends Activity {

    private static final String[][] LICENSE_FIELDS = {
            {"carNumber", "号牌号码"}, {"carType", "车辆类型"}, {"owner", "所有人"}, {"address", "住址"},
            {"useCharacter", "使用性质"}, {"model", "品牌型号"}, {"vin", "车辆识别代号"},
            {"engineNumber", "发动机号码"}, {"registerDate", "注册日期"}, {"issueDate", "发证日期"}};
    private static final String[][] INVOICE_FIELDS = {
            {"invoiceCode", "发票代码"}, {"invoiceNumnber", "发票号码"}, {"invoiceDate", "开票日期"},
            {"machineCode", "机器编号"}, {"machineNum", "机打号码"}, {"purchaserName", "购买方名称"},
            {"idNum", "身份证号码/组织机构代码"}, {"vin", "车辆识别代号/车架号码"}, {"engineNumber", "发动机号码"},
            {"salesUnitName", "销货单位名称"}, {"excludeTaxMoney", "不含税价"}, {"taxRate", "增值税税率"},
            {"vat", "增值税税额"}, {"taxAndPriceTotal", "价税合计（大写）"}, {"taxAndPriceTotalLittle", "价税合计（小写）"}};

    private Serializable bean;
    private String[][] fields;
    private LinearLayout form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean invoice = getIntent().getIntExtra("KEY_TYPE", ORCType.VEHICLE_LICENSE) == ORCType.INVOICE_BUYCAR;
        bean = invoice ? new CarInvoiceBean() : new VehicleLicenseBean();
        fields = invoice ? INVOICE_FIELDS : LICENSE_FIELDS;

        form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);
        TextView heading = new TextView(this);
        heading.setText(invoice ? "购车发票：请录入发票上的内容" : "行驶证：请录入行驶证上的内容");
        form.addView(heading);
        for (String[] field : fields) {
            TextView label = new TextView(this);
            label.setText(field[1]);
            form.addView(label);
            EditText edit = new EditText(this);
            edit.setSingleLine(true);
            edit.setTag(field[0]);
            form.addView(edit);
        }
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
        form.addView(done);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(form);
        setContentView(scrollView);
    }

    private void onDone() {
        try {
            for (String[] field : fields) {
                String text = ((EditText) form.findViewWithTag(field[0])).getText().toString().trim();
                bean.getClass().getField(field[0]).set(bean, TextUtils.isEmpty(text) ? null : text);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        setResult(RESULT_OK, new Intent().putExtra("bean", bean).putExtra("filePath", savePicture()));
        finish();
    }

    /**
     * Draws the filled form into a JPEG in the cache directory; null if it cannot be written.
     */
    private String savePicture() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, form.getWidth()), Math.max(1, form.getHeight()), Bitmap.Config.ARGB_8888);
        form.draw(new Canvas(bitmap));
        File file = new File(getCacheDir(), "card_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
