/*
 * Callback whose only method receives the recordName of an updated file.
 */
package app;

/**
 * 文件更新监听
 */
public interface FileChangeListener {
	void fileChanged(String recordName);
}
