/*
 * Drives a page of roaming and network-operator settings. Radio clicks show a loader and start a
 * worker thread that posts one form field to settingUrl. A reply carrying roam, mode, search and
 * register tags updates the radios and panels on the UI thread. Starting a search, or a successful
 * manual registration, reloads the operator list from listUrl page by page. The <op> entries are
 * parsed into maps for OperatorAdapter. Each completed UI update clears busy, and failures
 * broadcast an intent and dismiss every dialog.
 */
package com.pages.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.id.parastar.mv007.R;
import com.sydalia.ui.DialogUtil;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PageNetworkOperators1 implements View.OnClickListener {
   /**
    * Indexed by an operator's status after clamping to 0..3, so it needs at least four labels.
    */
   String[] statusLabels;
   Context context;
   String settingUrl;
   String listUrl;
   ViewGroup panel;
   LinearLayout searchLayout;
   TextView statusView;
   RadioButton modeAutoRadio;
   RadioButton modeManualRadio;
   RadioButton roamOnRadio;
   RadioButton roamOffRadio;
   Button searchButton;
   PageNetworkOperators1.OperatorAdapter adapter;
   List<Map<String, String>> operatorList;
   /**
    * Absolute index (page * 10 + position within the page) of the operator whose status is 2.
    */
   int selectedIndex;
   boolean statusVisible;
   boolean panelEnabled;
   boolean lockedMode;
   /**
    * Adapter row whose "plmn" value option 6 submits.
    */
   int selectedPosition;
   /**
    * Decides the catch path in submitSetting: when set, a failed request restarts the list load
    * instead of reporting failure.
    */
   private boolean busy;

   @Override
   public void onClick(View view) {
      // The loader is shown before the checked test and is dismissed later by the request's UI
      // step or failure path.
      DialogUtil.showCancelableLoader(this.context, "", this.context.getString(R.string.please_wait));
      RadioButton button = (RadioButton)view;
      if(button.isChecked()) {
         // Buttons are matched by their view ids 1 to 4, which map straight to options 1 to 4.
         if(button.getId() == 1) {
            this.selectOption(1);
         } else if(button.getId() == 2) {
            this.selectOption(2);
         } else if(button.getId() == 3) {
            this.selectOption(3);
         } else if(button.getId() == 4) {
            this.selectOption(4);
         }
      }

   }

   /**
    * Runs on the worker thread, so dialogs are dismissed by posting to the UI thread; the context
    * must be an Activity for the cast.
    */
   private void notifyAuthLost() {
      Intent intent = new Intent();
      intent.setAction("com.sydalia.webserver.auth.lost");
      this.context.sendBroadcast(intent);
      ((Activity)this.context).runOnUiThread(new Runnable() {
         @Override
         public void run() {
            DialogUtil.dismissAll();
         }
      });
   }

   private void notifyFetchFailed() {
      Intent intent = new Intent("com.sydalia.fail.get.data");
      this.context.sendBroadcast(intent);
      ((Activity)this.context).runOnUiThread(new Runnable() {
         @Override
         public void run() {
            DialogUtil.dismissAll();
         }
      });
   }

   /**
    * Options 1 and 2 also toggle the search area; INVISIBLE keeps its layout space. The request
    * itself runs off the UI thread because Android forbids network calls on the main thread.
    */
   private void selectOption(final int option) {
      if(option == 1) {
         this.searchLayout.setVisibility(View.INVISIBLE);
      } else if(option == 2) {
         this.searchLayout.setVisibility(View.VISIBLE);
      }

      Thread worker = new Thread(new Runnable() {
         @Override
         public void run() {
            PageNetworkOperators1.this.submitSetting(option);
         }
      });
      worker.start();
   }

   private void submitSetting(final int option) {
      HttpPost post = UiUtils.createHttpPost(this.settingUrl);
      ArrayList params = new ArrayList();
      // Option 1 sends roam=0 and option 2 roam=1; options 3 and 4 send mode 0 (auto) and mode 1
      // (manual); option 5 starts a search; option 6 registers the selected operator. Any other
      // value posts an empty form.
      if(option == 1) {
         params.add(new BasicNameValuePair("roam", "0"));
      } else if(option == 2) {
         params.add(new BasicNameValuePair("roam", "1"));
      } else if(option == 3) {
         params.add(new BasicNameValuePair("mode", "0"));
      } else if(option == 4) {
         params.add(new BasicNameValuePair("mode", "1"));
      } else if(option == 5) {
         params.add(new BasicNameValuePair("start", "1"));
      } else if(option == 6) {
         // Needs the adapter to hold a row at selectedPosition, which the earlier list load fills.
         Map selected = (Map)this.adapter.getItem(this.selectedPosition);
         params.add(new BasicNameValuePair("plmn", (String)selected.get("plmn")));
      }

      try {
         post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
         HttpResponse response = UiUtils.createHttpClientWithTimeout(20000).execute(post);
         if(response.getStatusLine().getStatusCode() == 200) {
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            // A login page in the body means the session is gone, so the reply is not parsed
            // further.
            if(UiUtils.containsLoginPage(body)) {
               this.notifyAuthLost();
               return;
            }

            // A reply lacking any of the four tags is ignored here, leaving the loader and busy
            // unchanged.
            if(body.indexOf("<roam>") != -1 && body.indexOf("<mode>") != -1 && body.indexOf("<search>") != -1 && body.indexOf("<register>") != -1) {
               // Read before branching and kept final because the UI runnable below compares it
               // for option 6.
               final String register = UiUtils.extractBetween(body, "<register>", "</register>");
               // Search start reloads the operator list on this same worker thread, from page 0.
               if(option == 5) {
                  this.operatorList.clear();
                  this.loadOperatorPage(0);
                  return;
               }

               ((Activity)this.context).runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     // Checked states are set here only after the device accepted the change, so
                     // the radios follow the reply.
                     if(option == 1) {
                        PageNetworkOperators1.this.roamOffRadio.setChecked(true);
                        PageNetworkOperators1.this.roamOnRadio.setChecked(false);
                        if(PageNetworkOperators1.this.statusVisible) {
                           PageNetworkOperators1.hide(PageNetworkOperators1.this.statusView);
                        }

                        // The operator panel and search button stay visible only in manual mode
                        // with roaming on, and only when panelEnabled is set and lockedMode is
                        // not.
                        if(PageNetworkOperators1.this.modeManualRadio.isChecked() && PageNetworkOperators1.this.panelEnabled && !PageNetworkOperators1.this.lockedMode) {
                           PageNetworkOperators1.this.panel.setVisibility(View.INVISIBLE);
                           PageNetworkOperators1.this.searchButton.setVisibility(View.INVISIBLE);
                        }
                     } else if(option == 2) {
                        PageNetworkOperators1.this.roamOffRadio.setChecked(false);
                        PageNetworkOperators1.this.roamOnRadio.setChecked(true);
                        if(PageNetworkOperators1.this.statusVisible) {
                           PageNetworkOperators1.show(PageNetworkOperators1.this.statusView);
                        }

                        if(PageNetworkOperators1.this.modeManualRadio.isChecked() && PageNetworkOperators1.this.panelEnabled && !PageNetworkOperators1.this.lockedMode) {
                           PageNetworkOperators1.this.panel.setVisibility(View.VISIBLE);
                           PageNetworkOperators1.this.searchButton.setVisibility(View.VISIBLE);
                        }
                     } else if(option == 3) {
                        PageNetworkOperators1.this.modeAutoRadio.setChecked(true);
                        PageNetworkOperators1.this.modeManualRadio.setChecked(false);
                        if(PageNetworkOperators1.this.panelEnabled && !PageNetworkOperators1.this.lockedMode) {
                           PageNetworkOperators1.this.panel.setVisibility(View.INVISIBLE);
                           PageNetworkOperators1.this.searchButton.setVisibility(View.INVISIBLE);
                        }
                     } else if(option == 4) {
                        PageNetworkOperators1.this.modeAutoRadio.setChecked(false);
                        PageNetworkOperators1.this.modeManualRadio.setChecked(true);
                        if(PageNetworkOperators1.this.panelEnabled && !PageNetworkOperators1.this.lockedMode) {
                           PageNetworkOperators1.this.panel.setVisibility(View.VISIBLE);
                           PageNetworkOperators1.this.searchButton.setVisibility(View.VISIBLE);
                        }
                     } else if(option == 6) {
                        // A register value of "0" counts as success and refreshes the list. Any
                        // other value shows a failure toast and switches back to auto mode by
                        // submitting option 3 again.
                        if(register.equals("0")) {
                           PageNetworkOperators1.this.operatorList.clear();
                           PageNetworkOperators1.this.loadOperatorPage(0);
                        } else {
                           Toast.makeText(PageNetworkOperators1.this.context, PageNetworkOperators1.this.context.getString(R.string.networkoperatorssetting_operators_connfail), Toast.LENGTH_SHORT).show();
                           PageNetworkOperators1.this.modeAutoRadio.setChecked(true);
                           PageNetworkOperators1.this.modeManualRadio.setChecked(false);
                           PageNetworkOperators1.this.selectOption(3);
                        }
                     }

                     // For option 6 the loader stays up, because the list reload or the option 3
                     // request dismisses it later.
                     if(option != 6) {
                        DialogUtil.dismissAll();
                     }

                     PageNetworkOperators1.this.busy = false;
                  }
               });
            }
         } else {
            this.notifyFetchFailed();
         }
      } catch (Exception e) {
         // Exceptions include timeouts, I/O errors and unexpected bodies.
         if(this.busy) {
            this.operatorList.clear();
            this.loadOperatorPage(0);
         } else {
            this.notifyFetchFailed();
         }
      }
   }

   // Pages hold 10 operators; keeps fetching the next page while more remain.
   private void loadOperatorPage(int page) {
      try {
         HttpPost post = UiUtils.createHttpPost(this.listUrl);
         ArrayList params = new ArrayList();
         params.add(new BasicNameValuePair("page", page + ""));
         post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
         HttpResponse response = UiUtils.createHttpClientWithTimeout(20000).execute(post);
         if(response.getStatusLine().getStatusCode() == 200) {
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            // Worked example: cnt 25 gives remaining 25 on page 0 and 15 on page 1, so pages 1 and
            // 2 are fetched. Page 2 leaves 5, so loading stops after 25 entries; cnt 20 stops
            // after page 1.
            int remaining = Integer.valueOf(UiUtils.extractBetween(body, "<cnt>", "</cnt>")).intValue() - page * 10;
            // Entries are appended to operatorList before the page check, so every fetched page
            // contributes.
            this.parseOperators(body, page);
            if(remaining > 10) {
               this.loadOperatorPage(page + 1);
               return;
            }

            ((Activity)this.context).runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  // The adapter is refreshed only once, after the last page.
                  PageNetworkOperators1.this.adapter.replaceItems(PageNetworkOperators1.this.operatorList);
                  DialogUtil.dismissAll();
                  PageNetworkOperators1.this.busy = false;
               }
            });
         } else {
            this.notifyFetchFailed();
         }
      } catch (Exception e) {
         // Any failure, including a missing or non-numeric cnt, retries the same page by calling
         // itself again.
         this.loadOperatorPage(page);
      }

   }

   // Each <op> entry is comma-separated: status, quoted name, ..., plmn at index 3.
   private void parseOperators(String response, int page) {
      // The text before the first <op> has no closing tag and is skipped without advancing
      // position.
      String[] parts = response.split("<op>");
      int position = 0;

      for(int index = 0; index < parts.length; ++index) {
         if(parts[index].indexOf("</op>") != -1) {
            String entryText = parts[index].substring(0, parts[index].indexOf("</op>"));
            // Entries containing "-" are dropped but still advance position, so selectedIndex
            // counts them.
            if(entryText.indexOf("-") == -1) {
               HashMap entry = new HashMap();
               String[] fields = entryText.split(",");
               // Field 1 holds the name with its double quotes stripped; fewer than four fields
               // throws, which reaches loadOperatorPage's catch.
               entry.put("name", fields[1].replace("\"", ""));
               int status = Integer.valueOf(fields[0]).intValue();
               if(status == 2) {
                  entry.put("status", this.statusLabels[status]);
                  entry.put("choose", "1");
                  // Example: the third entry (position 2) on page 1 gives selectedIndex 12.
                  this.selectedIndex = page * 10 + position;
               } else {
                  // Out-of-range statuses are shown with label 0 so statusLabels is never indexed
                  // past 3.
                  if(status < 0 || status > 3) {
                     status = 0;
                  }

                  entry.put("status", this.statusLabels[status]);
                  entry.put("choose", "0");
               }

               entry.put("plmn", fields[3]);
               this.operatorList.add(entry);
            }

            ++position;
         }
      }

   }

   /**
    * INVISIBLE in hide keeps the view's layout space, unlike GONE.
    */
   public static final void show(View view) {
      view.setVisibility(View.VISIBLE);
   }

   public static final void hide(View view) {
      view.setVisibility(View.INVISIBLE);
   }

   public class NOLinearlayout extends LinearLayout {
      protected NOLinearlayout() {
         super((Context)null);
      }
   }

   class OperatorAdapter extends BaseAdapter {
      List<Map<String, String>> items;
      PageNetworkOperators1 owner;

      /**
       * Clears and refills its own list, then notifies the ListView so it redraws.
       */
      public void replaceItems(List<Map<String, String>> list) {
         this.items.clear();
         if(list.size() > 0) {
            this.items.addAll(list);
         }

         this.notifyDataSetChanged();
      }

      @Override
      public int getCount() {
         return this.items.size();
      }

      @Override
      public Object getItem(int position) {
         return this.items.get(position);
      }

      @Override
      public long getItemId(int position) {
         return (long)position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         PageNetworkOperators1.OperatorAdapter.ViewHolder holder;
         if(convertView == null) {
            // Inflates a row only when no recycled view is supplied and caches its three TextViews
            // in the tag, so later rows skip findViewById.
            convertView = LayoutInflater.from(this.owner.context).inflate(R.layout.page_network_operators_lv, (ViewGroup)null);
            holder = new PageNetworkOperators1.OperatorAdapter.ViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.tv1);
            holder.statusView = (TextView)convertView.findViewById(R.id.tv2);
            holder.chooseView = (TextView)convertView.findViewById(R.id.tv3);
            convertView.setTag(holder);
         } else {
            holder = (PageNetworkOperators1.OperatorAdapter.ViewHolder)convertView.getTag();
         }

         Object name = ((Map)this.items.get(position)).get("name");
         Object status = ((Map)this.items.get(position)).get("status");
         String choose = (String)((Map)this.items.get(position)).get("choose");
         holder.nameView.setText((CharSequence)name);
         holder.statusView.setText((CharSequence)status);
         // The check must be cleared explicitly because a recycled row may still show it from an
         // earlier position.
         if(choose.equals("1")) {
            holder.chooseView.setBackgroundResource(R.drawable.grid_check_on);
         } else {
            holder.chooseView.setBackgroundColor(0);
         }

         return convertView;
      }

      class ViewHolder {
         TextView nameView;
         TextView statusView;
         TextView chooseView;
      }
   }
}
