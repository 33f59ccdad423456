package com.gartelor.news.task;

/**
 * Callback contract with one method per stage of a GenericTask run, each receiving the task; the
 * finishing call also gets a TaskResult.
 */
public interface TaskListener {
    public String getName();

    public void onPreExecute(GenericTask task);

    public void onProgressUpdate(GenericTask task, Object param);

    public void onCancelled(GenericTask task);

    public void onPostExecute(GenericTask task, TaskResult result);
}
