/*
 * Finds the table whose id equals TABLE_ID and builds its groups with the inherited
 * addItemsToLinear, otherwise shows a message.
 */
package com.braberio.box.widgets;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.braberio.box.models.Table;

import java.util.List;

public class ToolsTabContentWidget extends UrlsTabContentWidget {

  private int TABLE_ID = 68;

  public ToolsTabContentWidget(Context context) {
    super(context);
  }

  @Override
  public View create() {

    List<Table> tables = getAppData();

    for (Table table : tables) {
      if (table.id == TABLE_ID) {
        return addItemsToLinear(context, table.groups, TABLE_ID);
      }
    }
    // The fallback message keeps the TextView's default colour and size.
    TextView view = new TextView(context);
    view.setText("无法获取实用工具页面数据。");
    return view;
  }
  
  @Override
  public void onIntent(Intent intent) {
  }


}
