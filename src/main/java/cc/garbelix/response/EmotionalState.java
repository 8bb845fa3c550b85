package cc.garbelix.response;

/**
 * The emotional state of ProfileResponse; same JSON as Emotion.
 */
public class EmotionalState extends Emotion {
}
