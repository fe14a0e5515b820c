/*
 * Builds the discovery tab as a vertical list of image entries taken from DiscoveryConfig and
 * rebuilds it whenever the config sends the "DiscoveryUpdate" message. The fragment registers as a
 * listener in onCreateView and unregisters in onDestroyView, so it receives messages only while
 * its view exists.
 */
package com.lormevio.insurance;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.utils.ImageUtils;
import com.lormevio.model.DiscoverInfo;
import com.lormevio.model.HomeEntryItem;
import com.lormevio.update.DiscoveryConfig;
import com.lormevio.update.MessageListener;
import com.facebook.drawee.view.SimpleDraweeView;

public class DiscoveryFragment extends BaseFragment implements MessageListener {
  private LinearLayout listContainer;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_discovery, container, false);
    initViews(root);
    DiscoveryConfig.getInstance().addListener(this);
    loadDiscoveryItems();
    return root;
  }

  private void initViews(View root) {
    TextView title = root.findViewById(R.id.toolbar_title);
    title.setText("发现");
    listContainer = root.findViewById(R.id.insurance_discovery_layout);
  }

  private void loadDiscoveryItems() {
    // Clears old rows first so a rebuild after an update does not add duplicates.
    listContainer.removeAllViews();
    DiscoverInfo discoverInfo = DiscoveryConfig.getInstance().getDiscoverInfo(getContext());
    if (discoverInfo != null && discoverInfo.getDiscoverList() != null && discoverInfo.getDiscoverList().size() > 0) {
      for (int i = 0; i < discoverInfo.getDiscoverList().size(); i++) {
        // Declared final so the click listener below captures this row's own entry.
        final HomeEntryItem entry = discoverInfo.getDiscoverList().get(i);
        View itemView = getActivity().getLayoutInflater().inflate(R.layout.list_discovery_item, listContainer, false);
        SimpleDraweeView draweeView = itemView.findViewById(R.id.discovery_img);
        // Every row's image gets the same height, taken from DiscoveryConfig for this activity.
        draweeView.getLayoutParams().height = DiscoveryConfig.getImageHeight(getActivity());
        String imgUrl = entry.getImg();
        draweeView.setImageURI((Uri) null);
        draweeView.setImageURI(ImageUtils.getImageUri(getContext(), imgUrl));
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ImageUtils.openEntry(getContext(), entry);
            getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
          }
        });
        listContainer.addView(itemView);
      }
    }
  }

  @Override
  public void onMessage(String message) {
    // Only "DiscoveryUpdate" triggers a rebuild; other messages are ignored.
    switch (message) {
      case "DiscoveryUpdate":
        loadDiscoveryItems();
        break;

    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    DiscoveryConfig.getInstance().removeListener(this);
  }
}
