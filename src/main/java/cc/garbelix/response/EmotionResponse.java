/*
 * Extends the envelope with one read-only list of Emotion entries.
 */
package cc.garbelix.response;

import java.util.List;

public class EmotionResponse extends CommonResponse {
    private List<Emotion> emotionList;

    public List<Emotion> getEmotionList() {
        return emotionList;
    }
}
