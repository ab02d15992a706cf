/*
 * Process-wide singleton that keeps a snapshot of view nodes collected from an activity and maps a
 * touch point to one of them. updateFromActivity must run before findTargetNodes, otherwise
 * lookups return null. Repeated taps on the same view climb one parent per tap, as long as the
 * caller passes the first two returned nodes back in as the previous state. clear drops the
 * snapshot.
 */
package com.meituan.android.uitool.helper;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.meituan.android.paladin.b;
import com.meituan.android.uitool.helper.mode.ViewNode;
import com.meituan.android.uitool.utils.ActivityUtils2;
import com.meituan.android.uitool.utils.ViewCollector;

import java.util.List;

public class ViewHitTester {
  static {
    b.a("0c0ff4ac824d7eef6908e6217fcfe0c9");
  }

  private List<ViewNode> viewNodes;

  /**
   * Holder-class idiom: the instance is created on the first call, and class initialization makes
   * that creation thread-safe.
   */
  public static ViewHitTester getInstance() {
    return ViewHitTester.SingletonHolder.instance;
  }

  private ViewHitTester() {

  }

  private static class SingletonHolder {
    private static ViewHitTester instance = new ViewHitTester();
  }

  // returns [touched node, selected node, selected node or null when nothing was hit]
  @Nullable
  public ViewNode[] findTargetNodes(float x, float y, ViewNode lastBestNode, ViewNode lastNode) {
    // Returns null, not an empty array, when nothing has been collected.
    if (viewNodes == null || viewNodes.size() < 1) {
      return null;
    }
    ViewNode nearestTarget = null;
    ViewNode cursorTargetNode = lastBestNode;
    ViewNode cursorNodeCandidate = lastNode;
    // later view nodes in the list are tested first
    for (int i = viewNodes.size() - 1; i >= 0; i--) {
      ViewNode node = viewNodes.get(i);
      // The float coordinates are truncated to ints for the bounds test.
      if (node.getBounds().contains((int) x, (int) y)) {
        if (ViewCollector.isExcludedNode(node.getParentNode())) {
          //ignore children of excluded nodes
          continue;
        }
        // Example: a first tap on node A gives [A, A, A]. Tapping A again with that state gives
        // [A, parent(A), parent(A)], and a third tap gives the grandparent. Once the parent chain
        // ends, the candidate becomes null and stays null.
        if (node != cursorTargetNode) {
          //touching first time
          cursorTargetNode = node;
          cursorNodeCandidate = node;
        } else if (cursorNodeCandidate != null) {
          //touching second time
          cursorNodeCandidate = cursorNodeCandidate.getParentNode();
        }
        nearestTarget = cursorNodeCandidate;
        break;
      }
    }
    // When no node's bounds contain the point, the first two entries echo the inputs and the third
    // is null.
    return new ViewNode[] {cursorTargetNode, cursorNodeCandidate, nearestTarget};
  }

  public void clear() {
    if (viewNodes != null) {
      viewNodes.clear();
      viewNodes = null;
    }
  }

  public void updateFromActivity(Activity activity) {
    if (ActivityUtils2.isIgnoredActivity(activity)) {
      return;
    }
    // An ignored activity keeps the previous snapshot in place.
    viewNodes = ViewCollector.collectViewNodes(activity);
  }
}
