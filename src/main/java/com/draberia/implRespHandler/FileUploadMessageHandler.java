package com.draberia.implRespHandler;

/**
 * Receives the reply to a multipart upload (RequestParams with a File) as text.
 */
public class FileUploadMessageHandler extends StringMessageHandler {
}
