/*
 * Holds wheel and button settings read by BottomPickerDialog; each int starts at -1, which the
 * dialog treats as unset and swaps for its own default.
 */
package ralsavio.welvivik.com.zhwidgetlibrary.bottom_select_dialog.beans;

public class WheelStyle {
    public int selectedTextSize = -1;
    public int selectedTextColor = -1;
    public int textSize = -1;
    public int textColor = -1;
    public int backgroundColor = -1;
    public int holoBorderColor = -1;

    public int sureButtonColor = -1;
    public int cancelButtonColor = -1;
    public int titleButtonColor = -1;

    public String sureButtonText = "确定";
    public String cancelButtonText = "取消";
    public String titleButtonText = "请选择";
}
