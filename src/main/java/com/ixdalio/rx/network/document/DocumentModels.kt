package com.ixdalio.rx.network.document

import com.ixdalio.rx.network.BaseModel

class DocumentCategoryChild(val id: String = "", val name: String = "")

class DocumentCategoryModel(val list: List<DocumentCategory> = listOf()) : BaseModel()

/** A column of documents of one type. */
class DocumentColumn(val id: String = "", val name: String = "", val children: List<DocumentChild> = listOf())

class ColumnModel(val list: List<DocumentColumn> = listOf()) : BaseModel()

/** One document; url is known once it has been read (ApiDocument.getDocumentRead). */
class DocumentChild(
    val id: String = "",
    val name: String = "",
    val reads: String = "",
    val size: String = "",
    val downs: String = "",
    var url: String? = null
)

/** One page of documents. */
class DocumentModel(val list: List<DocumentChild> = listOf()) : BaseModel()

class DocumentReadEntity(val url: String = "")

class DocumentReadModel(val document: DocumentReadEntity? = null) : BaseModel()
