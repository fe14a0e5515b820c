/*
 * Backs a list of InsuranceWikiItem rows. updateData fills or replaces the adapter's own list and
 * notifies the view, and getCount and getItem read from that list. getView inflates a row or
 * reuses a recycled one through the ViewHolder kept in its tag, then fills in the title, date and
 * image and sets a click that opens WebActivity for that item.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lormevio.insurance.R;
import com.lormevio.insurance.WebActivity;
import com.lormevio.model.InsuranceWikiItem;
import com.lormevio.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 保险百科文章列表。一行显示标题、日期和图片，点击在网页页面打开文章。
 */
public class ArticleAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The adapter owns this list, and addAll copies the given elements into it. A position outside
     * its size makes getItem throw IndexOutOfBoundsException.
     */
    private List<InsuranceWikiItem> items = new ArrayList<>();

    public ArticleAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * append adds the items after the current ones (load more); otherwise they replace them
     * (refresh).
     */
    public void updateData(List<InsuranceWikiItem> data, boolean append) {
        if (!append) {
            items.clear();
        }
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public InsuranceWikiItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so after updateData the same id can belong to a different
        // article.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row needs inflating and lookups. A recycled row brings the holder that was
        // stored with setTag when it was first built, which saves a findViewById per bind.
        if (convertView == null) {
            // attachToRoot is false because the list attaches the returned row itself.
            convertView = inflater.inflate(R.layout.list_article_item, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.article_img);
            holder.title = convertView.findViewById(R.id.article_title);
            holder.date = convertView.findViewById(R.id.article_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final InsuranceWikiItem item = getItem(position);
        // This one context is used both to build the image Uri and to start WebActivity.
        final Context context = inflater.getContext();
        holder.title.setText(item.getTitle());
        holder.date.setText(item.getDate());
        // Cleared first so a recycled row does not keep the previous article's image.
        holder.image.setImageURI((Uri) null);
        holder.image.setImageURI(ImageUtils.getImageUri(context, item.getImg()));
        // The listener is replaced on every bind, so a recycled row opens the item now shown
        // rather than the one it was built for. The anonymous class captures the final item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                // These keys must match the extras WebActivity reads: WEBPAGE_URL is the page to
                // load and WEBPAGE_TITLE its title.
                intent.putExtra("WEBPAGE_URL", item.getArcUrl());
                intent.putExtra("WEBPAGE_TITLE", item.getTitle());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        SimpleDraweeView image;
        TextView title;
        TextView date;
    }
}
