/*
 * Uploads one file as the multipart part named file and returns an Upload result through the
 * callback. The TypedFile supplies the part's bytes and MIME type.
 */
package com.melvovik.app.network.service;

import com.melvovik.app.network.BaseResponse;
import com.melvovik.app.network.CallbackAdapter;
import com.melvovik.app.network.model.response.Upload;

import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface IUploadService {

    @Multipart
    @POST("/foundation/upload/")
    void upload(@Part("file") TypedFile file,
          CallbackAdapter<BaseResponse<Upload>> cb);
}
