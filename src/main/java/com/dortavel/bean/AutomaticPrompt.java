/*
 * Mutable holder for one prompt: its text, an int index and a flag for whether it is shown
 * automatically. Unlike most beans in this package, it is not Serializable.
 */
package com.dortavel.bean;

/**
 * 自动提示
 * 
 */
public class AutomaticPrompt {
    private String PromptContent;
    private int PromptIndex;
    private boolean PromptTag;

    /**
     * 提示内容
     * 
     * @return
     */
    public String getPromptContent() {
        return PromptContent;
    }

    /**
     * 提示内容
     * 
     * @param content
     */
    public void setPromptContent(String content) {
        PromptContent = content;
    }

    /**
     * 是否自动提示
     * 
     * @return
     */
    public boolean getPromptTag() {
        return PromptTag;
    }

    /**
     * 是否自动提示
     * 
     * @param tag
     */
    public void setPromptTag(boolean tag) {
        PromptTag = tag;
    }

    /**
     * 提示索引
     * 
     * @return
     */
    public int getPromptIndex() {
        return PromptIndex;
    }

    /**
     * 提示索引
     * 
     * @param index
     */
    public void setPromptIndex(int index) {
        PromptIndex = index;
    }
}
