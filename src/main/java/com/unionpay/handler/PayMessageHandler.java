/*
 * Routes payment handler messages by their what code to PayController helpers. Codes 1 and 4000
 * first cancel any pending code 4 message, so a timeout cannot fire after a reply. Code 4 reports
 * UPSEInfoResp.ERROR_TIMEOUT. Returning false lets the Handler run its own handleMessage as well.
 */
package com.unionpay.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.unionpay.UPSEInfoResp;
import com.unionpay.utils.UPLog;

final class PayMessageHandler implements Handler.Callback
{
  final PayController owner;

  PayMessageHandler(PayController controller)
  {
    this.owner = controller;
  }

  @Override
  public final boolean handleMessage(Message message)
  {
    switch (message.what)
    {
    case 1:
      this.owner.handler.removeMessages(4);
      UPLog.log("uppay", "msg error");
      PayController.access$3700(this.owner, message.arg1, (String)message.obj);
      break;
    case 4:
      UPLog.log("uppay", "timeout");
      PayController.access$3700(this.owner, message.arg1, UPSEInfoResp.ERROR_TIMEOUT);
      PayController.access$4000(this.owner);
      break;
    case 4000:
      this.owner.handler.removeMessages(4);
      Bundle bundle = (Bundle)message.obj;
      PayController.access$3800(this.owner, bundle);
      break;
    default:
      break;
    }
    return false;
  }
}
