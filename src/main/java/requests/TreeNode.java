/*
 * Answers Glide's question of which request managers lie below a fragment. It walks the child
 * fragment managers depth first and looks each fragment's lifecycle up in holder.first, the map
 * that LifecycleRemover trims.
 */
package requests;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core.TaskHolder;

/**
 * The request managers of all fragments below a fragment manager, found through the lifecycle map
 * kept in the holder's first.
 */
public final class TreeNode implements RequestManagerTreeNode {
    private final TaskHolder holder;
    private final FragmentManager childFragmentManager;

    public TreeNode(TaskHolder holder, FragmentManager childFragmentManager) {
        this.holder = holder;
        this.childFragmentManager = childFragmentManager;
    }

    @NonNull
    @Override
    public Set<RequestManager> getDescendants() {
        // A set, so a manager reached more than once is returned once.
        Set<RequestManager> result = new HashSet<>();
        collect(childFragmentManager, result);
        return result;
    }

    /**
     * Recurses into each child's own child fragments before looking up the child, so nested
     * fragments at every depth are gathered; fragments with no entry in the map add nothing.
     */
    private void collect(FragmentManager fragmentManager, Set<RequestManager> result) {
        List<Fragment> children = fragmentManager.getFragments();
        for (int i = 0, size = children.size(); i < size; i++) {
            Fragment child = children.get(i);
            collect(child.getChildFragmentManager(), result);
            RequestManager fromChild = (RequestManager) ((Map<?, ?>) holder.first).get(child.getLifecycle());
            if (fromChild != null) {
                result.add(fromChild);
            }
        }
    }
}
