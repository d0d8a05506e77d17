/*
 * Shows the task web page in the shared web view fragment and answers actions raised by the page
 * script. onInitData builds the page URL from the current user's encoded token and id, and onStart
 * loads that URL. onConfigMobildAgentObject registers two handlers on the script agent. One shows
 * the error view. The other maps a page name from PageNameConstants to a native activity, checking
 * first for a car where a service flow needs one.
 */
package com.welvivik.driverapp.modules.jifen;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.welvivik.driverapp.modules.analysis.AnalysisActivity2;
import com.welvivik.driverapp.modules.authentication.AuthenMainActivity;
import com.welvivik.driverapp.modules.cars.MyCarActivity;
import com.welvivik.driverapp.modules.cars.logic.CarManager;
import com.welvivik.driverapp.modules.common.WebviewFragment;
import com.welvivik.driverapp.modules.common.logic.UserInfoManager;
import com.welvivik.driverapp.modules.forum.DriverBBSActivity;
import com.welvivik.driverapp.modules.recommend.RecommendActivity;
import com.welvivik.driverapp.modules.subscribe.MySubscribeListActivity;
import com.welvivik.driverapp.modules.subscribe.ServerStationListActivity;
import com.welvivik.driverapp.utils.UrlHelper;
import com.welvivik.driverapp.widget.ErrorView;
import com.welvivik.driverapp.widget.SelectWoTypeDialog;
import com.welvivik.hybrid.SimpleInjectJsMobileAgent;
import com.welvivik.hybrid.actionhandler.GoPageActionHandler;
import com.welvivik.hybrid.actionhandler.ShowErrorViewActionHandler;

import java.util.HashMap;

public class JifenTaskFragment extends WebviewFragment
{
    private final static String TAG = "JifenTaskFragment";
    private final static String URL_JIFENTASK = "http://h5-server.example:18080/driverh5/hys-Integral/task.html";

    /**
     * Set only by onInitData, and only when user base info is available; otherwise it keeps its
     * previous value, initially null.
     */
    private String url;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs on every start, so coming back to this screen reloads the page with the last built
        // URL.
        loadURL(url);
    }

    @Override
    protected void onInitData(Bundle bundle)
    {
        if (UserInfoManager.getCurrentUserBaseInfo() != null)
        {
            String token = UserInfoManager.getCurrentUserBaseInfo().getToken();
            token = UrlHelper.UrlEncode(token);
            // The token is encoded and the user id is not, while distId and appType are always
            // sent as the fixed value "1".
            url = String.format("%s?token=%s&userId=%s&distId=%s&appType=%s", URL_JIFENTASK, token, UserInfoManager.getCurrentUserBaseInfo().getUserId(), "1", "1");
        }
    }

    @Override
    protected SimpleInjectJsMobileAgent onConfigMobildAgentObject()
    {
        // Starts from the base agent so its default setup is kept, then replaces only the
        // error-view and go-page handlers.
        SimpleInjectJsMobileAgent simpleInjectJsMobileAgent = super.onConfigMobildAgentObject();
        simpleInjectJsMobileAgent.setShowErrorViewActionHandler(new ShowErrorViewActionHandlerImpl());
        simpleInjectJsMobileAgent.setGoPageActionHandler(goPageActionHandler);
        return simpleInjectJsMobileAgent;
    }

    /**
     * 跳转页面的action
     */
    private GoPageActionHandler goPageActionHandler = new GoPageActionHandler()
    {

        @Override
        public void onGoPage(String pageName, HashMap<String, String> argumengs)
        {

            // Each branch calls equals on the constant, so a null pageName matches nothing. A name
            // with no branch opens no screen.
            if (PageNameConstants.JIFEN_STORE.equals(pageName))
            {

                startActivity(new Intent(getActivity(), JifenStoreActivity.class));
            }
            else if (PageNameConstants.JIFEN_DETAIL.equals(pageName))
            {

                startActivity(new Intent(getActivity(), JifenDetailActivity.class));
            }
            else if (PageNameConstants.FORUM.equals(pageName))
            {

                startActivity(new Intent(getActivity(), DriverBBSActivity.class));
            }
            else if (PageNameConstants.ADD_CAR.equals(pageName))
            {

                startActivity(new Intent(getActivity(), MyCarActivity.class));
            }
            else if (PageNameConstants.SERVICE_SUBSCRIBE.equals(pageName) || PageNameConstants.FIRST_ORDER.equals(pageName))
            {
                if (!CarManager.isExistCar())
                {
                    startActivity(new Intent(getContext(), MyCarActivity.class));
                }
                else
                {
                    // 服务预约对话框
                    new SelectWoTypeDialog(getActivity()).setOnDiaLogListener(new SelectWoTypeDialog.OnDialogListener()
                    {
                        @Override
                        public void dialogWotypeListener(int woType)
                        {
                            Intent intent = new Intent(getContext(), ServerStationListActivity.class);
                            intent.putExtra("wotypt_key", woType);
                            startActivity(intent);
                        }
                    }).showDialog();
                }
            }
            else if (PageNameConstants.SERVICE_RATE.equals(pageName))
            {
                // Same car check as above: without a car, the car screen opens instead of the
                // subscription list.
                if (!CarManager.isExistCar())
                {
                    startActivity(new Intent(getContext(), MyCarActivity.class));
                }
                else
                {
                    startActivity(new Intent(getActivity(), MySubscribeListActivity.class));
                }
            }
            else if (PageNameConstants.AUTHENTICATION.equals(pageName))
            {

                startActivity(new Intent(getActivity(), AuthenMainActivity.class));
            }
            else if (PageNameConstants.SAFE.equals(pageName))
            {

                startActivity(new Intent(getActivity(), AnalysisActivity2.class));
            }
            else if (PageNameConstants.NEWS.equals(pageName))
            {

                startActivity(new Intent(getActivity(), RecommendActivity.class));
            }
        }
    };

    @Override
    protected ErrorView onCreateErrorView()
    {
        // Takes the error view built by the base class and puts it into the state set by
        // setNomalState before returning it.
        ErrorView errorView = super.onCreateErrorView();
        errorView.setNomalState();
        return errorView;
    }

    /**
     * Ignores the code and text sent by the page and always shows the base fragment's error view.
     */
    private class ShowErrorViewActionHandlerImpl implements ShowErrorViewActionHandler
    {

        @Override
        public void onActionShowErrorView(String errCode, String errText)
        {
            showErrorView();
        }
    }

    @Override
    protected boolean isNotifyBackKeyDownToJs()
    {
        // Answering true opts this page into the base class's back-key notification to the page
        // script.
        return true;
    }
}
