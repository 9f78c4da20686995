package com.matrixone.apps.domain;

/** Stand-in for the host platform's schema names and selects that the project uses. */
public interface DomainConstants {
	String SELECT_ID = "id";
	String SELECT_TYPE = "type";
	String SELECT_NAME = "name";
	String SELECT_REVISION = "revision";
	String SELECT_ATTRIBUTE_TITLE = "attribute[Title]";
	String SELECT_ORIGINATOR = "attribute[Originator]";

	String TYPE_PERSON = "Person";
	String TYPE_ROUTE_TEMPLATE = "Route Template";
	String STATE_ROUTE_TEMPLATE_ACTIVE = "Active";
	String RELATIONSHIP_OBJECT_ROUTE = "Object Route";
	String RELATIONSHIP_ROUTE_NODE = "Route Node";
	String RELATIONSHIP_EC_DISTRIBUTION_LIST = "EC Distribution List";
	String RELATIONSHIP_LIST_MEMBER = "List Member";
	String ATTRIBUTE_ROUTE_BASE_PURPOSE = "Route Base Purpose";
	String ATTRIBUTE_CATEGORY_OF_CHANGE = "Category of Change";
	String ATTRIBUTE_SEVERITY = "Severity";
	String ATTRIBUTE_REASON_FOR_CHANGE = "Reason for Change";
}
