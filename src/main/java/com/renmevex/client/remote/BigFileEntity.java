package com.renmevex.client.remote;

/** A big file that the box's scan found (the scan reply's bigFileList). */
class BigFileEntity {
	private String filePath;
	private String fileSize;
	private String fileType;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
}
