/*
 * Enum singleton over private preferences. It stores whether message notifications are on, and the
 * hour window in which messages may arrive, with start inclusive and end exclusive. The defaults
 * are on, 0 and 23.
 */
package cn.dradaria.nubiashop.utils;

import cn.dradaria.nubiashop.AppContext;

import java.util.Calendar;

public enum Settings {
  INSTANCE;

  static final String KEY_ENABLE_MESSAGE = "enable_message";
  static final String KEY_MESSAGE_START = "enable_message_start";
  static final String KEY_MESSAGE_END = "enable_message_end";

  public boolean getMessageNotificationState() {
    return PrefEditor.readPrivateBoolean(AppContext.getContext(), KEY_ENABLE_MESSAGE, true);
  }

  public void setMessageNotificationState(boolean b) {
    PrefEditor.writePrivateBoolean(AppContext.getContext(), KEY_ENABLE_MESSAGE, b);
  }

  public int getStartTime() {
    return PrefEditor.readPrivateInt(AppContext.getContext(), KEY_MESSAGE_START, 0);
  }

  public void setStartTime(int i) {
    PrefEditor.writePrivateInt(AppContext.getContext(), KEY_MESSAGE_START, i);
  }

  public int getEndTime() {
    return PrefEditor.readPrivateInt(AppContext.getContext(), KEY_MESSAGE_END, 23);
  }

  public void setEndTime(int i) {
    PrefEditor.writePrivateInt(AppContext.getContext(), KEY_MESSAGE_END, i);
  }

  /**
   * Compares the current hour with the window. Start 0 and end 23 allow hours 0 to 22. Start 22
   * and end 7 wrap past midnight, so 23 passes and 10 fails. Equal start and end allow every hour.
   */
  public boolean canReceiveMessage() {
    if (!getMessageNotificationState()) {
      return false;
    }
    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    int start = Settings.INSTANCE.getStartTime();
    int end = Settings.INSTANCE.getEndTime();
    if (start < end) {
      return hour >= start && hour < end;
    } else {
      return hour >= start || hour < end;
    }
  }
}
