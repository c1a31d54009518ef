/*
 * Named allow-lists of query type names, each a shared constant that answers whether a name string
 * is in its fixed set. Interface fields are implicitly public static final, so every list is built
 * once when the interface is initialized and all callers share that instance. Matching is by
 * exact, case-sensitive name string rather than by the type object, and a null name matches
 * nothing.
 */
package com.huawei.agconnect.cloud.database;

import java.util.HashSet;
import java.util.Set;

interface QueryTypeValidator {
    /**
     * True only if queryTypeName equals one of the names in the instance's own set.
     */
    boolean isAllowed(String queryTypeName);

    /**
     * The four pagination anchors: start at, start after, end at and end before.
     */
    QueryTypeValidator paginateValidator =
        new QueryTypeValidator() {
            // Double-brace initialization: an anonymous HashSet subclass whose instance
            // initializer adds the names once, when it is constructed.
            private final Set<String> allowedNames =
                new HashSet<String>() {
                    {
                        add(PaginateQueryType.START_AT.getName());
                        add(PaginateQueryType.START_AFTER.getName());
                        add(PaginateQueryType.END_AT.getName());
                        add(PaginateQueryType.END_BEFORE.getName());
                    }
                };

            @Override
            public boolean isAllowed(String queryTypeName) {
                return allowedNames.contains(queryTypeName);
            }
        };

    /**
     * Ten names: both explicit sort directions, the six comparisons and the two null checks; IN
     * and the pattern matches are absent.
     */
    QueryTypeValidator orderValidator =
        new QueryTypeValidator() {
            private final Set<String> allowedNames =
                new HashSet<String>() {
                    {
                        add(PredicateQueryType.ORDER_BY_ASC.getName());
                        add(PredicateQueryType.ORDER_BY_DESC.getName());
                        add(PredicateQueryType.GREATER_THAN.getName());
                        add(PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getName());
                        add(PredicateQueryType.LESS_THAN.getName());
                        add(PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getName());
                        add(PredicateQueryType.EQUAL_TO.getName());
                        add(PredicateQueryType.NOT_EQUAL_TO.getName());
                        add(PredicateQueryType.IS_NULL.getName());
                        add(PredicateQueryType.IS_NOT_NULL.getName());
                    }
                };

            @Override
            public boolean isAllowed(String queryTypeName) {
                return allowedNames.contains(queryTypeName);
            }
        };

    /**
     * Only the six comparisons, equal and not equal included; the same six also appear in
     * orderValidator.
     */
    QueryTypeValidator comparisonValidator =
        new QueryTypeValidator() {
            private final Set<String> allowedNames =
                new HashSet<String>() {
                    {
                        add(PredicateQueryType.GREATER_THAN.getName());
                        add(PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getName());
                        add(PredicateQueryType.LESS_THAN.getName());
                        add(PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getName());
                        add(PredicateQueryType.EQUAL_TO.getName());
                        add(PredicateQueryType.NOT_EQUAL_TO.getName());
                    }
                };

            @Override
            public boolean isAllowed(String queryTypeName) {
                return allowedNames.contains(queryTypeName);
            }
        };

    /**
     * Only COUNT among the aggregate types is accepted.
     */
    QueryTypeValidator aggregateValidator =
        new QueryTypeValidator() {
            private final Set<String> allowedNames =
                new HashSet<String>() {
                    {
                        add(AggregateQueryType.COUNT.getName());
                    }
                };

            @Override
            public boolean isAllowed(String queryTypeName) {
                return allowedNames.contains(queryTypeName);
            }
        };

    /**
     * Eleven names: the generic ORDER_BY, equality, the four range comparisons, the limit
     * condition and all four relation types; NOT_EQUAL_TO, IN and the pattern matches are
     * excluded.
     */
    QueryTypeValidator mixedQueryValidator =
        new QueryTypeValidator() {
            private final Set<String> allowedNames =
                new HashSet<String>() {
                    {
                        // ORDER_BY is the generic name, distinct from ORDER_BY_ASC and
                        // ORDER_BY_DESC, so those two names are rejected by this list.
                        add(PredicateQueryType.ORDER_BY.getName());
                        add(PredicateQueryType.EQUAL_TO.getName());
                        add(PredicateQueryType.LIMIT_CONDITION.getName());
                        add(PredicateQueryType.LESS_THAN.getName());
                        add(PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getName());
                        add(PredicateQueryType.GREATER_THAN.getName());
                        add(PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getName());
                        // Relation names share this set with predicate names, so one lookup covers
                        // both kinds.
                        add(RelationType.AND.getName());
                        add(RelationType.OR.getName());
                        add(RelationType.BEGIN_GROUP.getName());
                        add(RelationType.END_GROUP.getName());
                    }
                };

            @Override
            public boolean isAllowed(String queryTypeName) {
                return allowedNames.contains(queryTypeName);
            }
        };

    /**
     * Equality plus the four range comparisons, five names; unlike comparisonValidator it leaves
     * out NOT_EQUAL_TO.
     */
    QueryTypeValidator equalityRangeValidator =
        new QueryTypeValidator() {
            private final Set<String> allowedNames =
                new HashSet<String>() {
                    {
                        add(PredicateQueryType.EQUAL_TO.getName());
                        add(PredicateQueryType.LESS_THAN.getName());
                        add(PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getName());
                        add(PredicateQueryType.GREATER_THAN.getName());
                        add(PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getName());
                    }
                };

            @Override
            public boolean isAllowed(String queryTypeName) {
                return allowedNames.contains(queryTypeName);
            }
        };

    /**
     * The four relation names: AND, OR and the group begin and end markers.
     */
    QueryTypeValidator groupRelationValidator =
        new QueryTypeValidator() {
            private final Set<String> allowedNames =
                new HashSet<String>() {
                    {
                        add(RelationType.AND.getName());
                        add(RelationType.OR.getName());
                        add(RelationType.BEGIN_GROUP.getName());
                        add(RelationType.END_GROUP.getName());
                    }
                };

            @Override
            public boolean isAllowed(String queryTypeName) {
                return allowedNames.contains(queryTypeName);
            }
        };

    /**
     * Twelve predicate names: the six comparisons, IN, the three string patterns and the two null
     * checks; no ordering, limit or relation names.
     */
    QueryTypeValidator fullPredicateValidator =
        new QueryTypeValidator() {
            private final Set<String> allowedNames =
                new HashSet<String>() {
                    {
                        add(PredicateQueryType.EQUAL_TO.getName());
                        add(PredicateQueryType.NOT_EQUAL_TO.getName());
                        add(PredicateQueryType.GREATER_THAN.getName());
                        add(PredicateQueryType.GREATER_THAN_OR_EQUAL_TO.getName());
                        add(PredicateQueryType.LESS_THAN.getName());
                        add(PredicateQueryType.LESS_THAN_OR_EQUAL_TO.getName());
                        // IN, BEGINS_WITH, ENDS_WITH and CONTAINS appear in this list and in none
                        // of the others.
                        add(PredicateQueryType.IN.getName());
                        add(PredicateQueryType.BEGINS_WITH.getName());
                        add(PredicateQueryType.ENDS_WITH.getName());
                        add(PredicateQueryType.IS_NULL.getName());
                        add(PredicateQueryType.IS_NOT_NULL.getName());
                        add(PredicateQueryType.CONTAINS.getName());
                    }
                };

            @Override
            public boolean isAllowed(String queryTypeName) {
                return allowedNames.contains(queryTypeName);
            }
        };
}
