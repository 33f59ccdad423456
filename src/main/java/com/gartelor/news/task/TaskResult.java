package com.gartelor.news.task;

/**
 * Outcome codes passed to TaskListener.onPostExecute when a task finishes.
 */
public enum TaskResult {
    OK,                     // 成功
    FAILED,                 // 失败
    CANCELLED,              // 已取消
    NOT_FOLLOWED_ERROR,
    IO_ERROR,
    AUTH_ERROR
}
