/*
 * Joins the compression and upload callbacks into one listener type.
 */
package works.vlog.module.upload

interface UploadProcessCallback : OnCompressCallback, OnUploadCallback
