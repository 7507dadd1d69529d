/*
 * Extends the EaseUI chat screen so users can attach one of their service products or demands to a
 * conversation and open it again from the chat. Two extra menu items start selection activities
 * for a result. onActivityResult turns the returned extras into a text message whose attributes
 * flag it as a product or demand and carry its details as JSON, then sends it to toChatUsername.
 * onMessageBubbleClick reads those same attributes back, rebuilds the model with Gson and opens
 * the matching detail screen.
 */
package com.galrobex.huobao.huobaoapplication.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.activity.DemandDetailActivity;
import com.galrobex.huobao.huobaoapplication.activity.HisHomePageREActivity;
import com.galrobex.huobao.huobaoapplication.activity.IMSelectDemandActivity;
import com.galrobex.huobao.huobaoapplication.activity.IMSelectProductActivity;
import com.galrobex.huobao.huobaoapplication.activity.ServiceDetailsActivity;
import com.galrobex.huobao.huobaoapplication.model.MyDemandNewModel;
import com.galrobex.huobao.huobaoapplication.model.MyServiceNewModel;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentHelper {
    //extend menu items
    private static final int ITEM_SERVICE = 15;
    /**
     * Menu item ids and request codes share the values 15 and 14, but each is compared only within
     * its own switch, so the shared values never mix.
     */
    private static final int ITEM_DEMAND = 14;
    //requests
    private static final int REQUEST_CODE_SERVICE = 15;
    private static final int REQUEST_CODE_DEMAND = 14;

    @Override
    protected void setUpView() {
        // The fragment registers itself as its own helper before the base setup runs, so its
        // avatar, bubble and menu callbacks receive the chat events.
        setChatFragmentListener(this);
        super.setUpView();
    }

    @Override
    protected void registerExtendMenuItem() {
        // Keeps the base menu items and adds the two entries after them; both use the shared
        // extendMenuItemClickListener, which leads to onExtendMenuItemClick.
        super.registerExtendMenuItem();
        inputMenu.registerExtendMenuItem(R.string.im_attach_service, R.drawable.serve_im, ITEM_SERVICE, extendMenuItemClickListener);
        inputMenu.registerExtendMenuItem(R.string.im_attach_demand, R.drawable.help_im, ITEM_DEMAND, extendMenuItemClickListener);
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {

    }

    @Override
    public void onEnterToChatDetails() {

    }

    @Override
    public void onAvatarClick(String username) {
        //头像点击事件
        Intent intent = new Intent(getActivity(), HisHomePageREActivity.class);
        // The chat username is passed as the userId extra, so the profile screen receives the IM
        // username as the user id.
        intent.putExtra("userId",username);
        startActivity(intent);
    }

    @Override
    public void onAvatarLongClick(String username) {

    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        //消息框点击事件
        boolean flag = false;
        // Product messages are checked first, so a message flagged as both product and demand
        // opens only the service details.
        if (message.getBooleanAttribute("em_is_product", false)){//点击服务
            Intent intent = new Intent(getActivity(), ServiceDetailsActivity.class);
            Bundle bundle = new Bundle();
            Gson gson = new Gson();
            try {
                // Parses the JSON attached in onActivityResult; a missing attribute is read as an
                // empty string, and any exception from parsing or starting the activity is only
                // printed.
                MyServiceNewModel.ListProductBean ProductBean = gson.fromJson(
                        message.getStringAttribute("em_product_info", ""),
                        MyServiceNewModel.ListProductBean.class);
                bundle.putString("from", "ChatFragment");
                bundle.putSerializable("ProductBean", ProductBean);
                intent.putExtras(bundle);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set after the try block, so a product bubble reports the click as handled even when
            // parsing failed.
            flag = true;
        }else if (message.getBooleanAttribute("em_is_demand", false)){//点击需求
            Intent intent = new Intent(getActivity(), DemandDetailActivity.class);
            Bundle bundle = new Bundle();
            Gson gson = new Gson();
            try {
                MyDemandNewModel.ListDemandBean demandInfo = gson.fromJson(
                        message.getStringAttribute("em_demand_info", ""),
                        MyDemandNewModel.ListDemandBean.class);
                bundle.putString("from", "ChatFragment");
                bundle.putSerializable("demandInfo", demandInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            flag = true;
        }
        return flag;
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {

    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        switch (itemId){
            case ITEM_SERVICE: //服务产品
                Intent intent = new Intent(getActivity(), IMSelectProductActivity.class);
                // Launched for a result; the chosen product comes back in onActivityResult under
                // REQUEST_CODE_SERVICE.
                startActivityForResult(intent, REQUEST_CODE_SERVICE);
                break;
            case ITEM_DEMAND:  //互助
                Intent intentDemand = new Intent(getActivity(), IMSelectDemandActivity.class);
                startActivityForResult(intentDemand, REQUEST_CODE_DEMAND);
                break;

        }
        return false;
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return new CustomChatRowProvider();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection or a null data Intent sends nothing.
        if (resultCode == Activity.RESULT_OK) {
            //返回Intent
            switch (requestCode) {//请求的requestCode
                case REQUEST_CODE_SERVICE: //创建产品/创建服务，产品名字，图片地址，价格
                    if (data != null) {
                        String productName = data.getStringExtra("productName");
                        // The product name becomes the message text. Price, image and the JSON
                        // info travel as attributes, and onMessageBubbleClick reads them back
                        // under the same keys.
                        EMMessage productMsg = EMMessage.createTxtSendMessage(productName,toChatUsername);
                        productMsg.setAttribute("em_is_product",true);
                        productMsg.setAttribute("em_product_price", data.getStringExtra("em_product_price"));
                        productMsg.setAttribute("em_product_image", data.getStringExtra("em_product_image"));
                        productMsg.setAttribute("em_product_info", data.getStringExtra("em_product_info"));
                        EMClient.getInstance().chatManager().sendMessage(productMsg);
                    }
                    break;
                case REQUEST_CODE_DEMAND: //创建需求/创建互助，需求名字，需求价格（悬赏）
                    if (data != null) {
                        String demandName = data.getStringExtra("demandName");
                        // Demand messages carry a name, a price and info, but no image attribute.
                        EMMessage demandMsg = EMMessage.createTxtSendMessage(demandName,toChatUsername);
                        demandMsg.setAttribute("em_is_demand",true);
                        demandMsg.setAttribute("em_demand_price", data.getStringExtra("em_demand_price"));
                        demandMsg.setAttribute("em_demand_info", data.getStringExtra("em_demand_info"));
                        EMClient.getInstance().chatManager().sendMessage(demandMsg);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Reports five custom row types, maps every message to type 0 and returns null in place of a
     * custom row view.
     */
    private final class CustomChatRowProvider implements EaseCustomChatRowProvider {
        @Override
        public int getCustomChatRowTypeCount() {//自定义类型总数。
            return 5;
        }

        @Override
        public int getCustomChatRowType(EMMessage message) {//自定义消息类型。
            return 0;
        }

        @Override
        public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {//自定义消息布局
            return null;
        }
    }
}
