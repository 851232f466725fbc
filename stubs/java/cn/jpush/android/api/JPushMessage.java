// Stand-in for JPush's operation result (cn.jpush.android.api.JPushMessage, JPush's Android SDK, not on
// Maven): the answer to a tag, tag-check or alias request, matched to it by its sequence.
package cn.jpush.android.api;

import java.util.Set;

public class JPushMessage {
    private final int sequence;
    public Set<String> tags;
    public String alias;
    public String checkTag;
    public boolean tagCheckStateResult;

    public JPushMessage(int sequence) {
        this.sequence = sequence;
    }

    public int getSequence() {
        return sequence;
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean getTagCheckStateResult() {
        return tagCheckStateResult;
    }

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", tags=" + tags + ", alias=" + alias + ", checkTag=" + checkTag + ", tagCheckStateResult=" + tagCheckStateResult + "}";
    }
}
