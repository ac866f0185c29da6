// Stand-in for the platform's dao over Spring JDBC; an entity's first field is its key.
package bingo.dao;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import javax.sql.DataSource;

import org.springframework.beans.BeanUtils;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSourceUtils;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.util.ReflectionUtils;

public class JdbcDao implements IDao {
    private NamedParameterJdbcTemplate jdbc;
    private Properties statements;

    public JdbcDao(DataSource dataSource, Properties statements) {
        jdbc = new NamedParameterJdbcTemplate(dataSource);
        this.statements = statements;
    }

    public <T> T queryForObject(Class<T> type, String sqlId, Map<String, ?> params) {
        return DataAccessUtils.singleResult(queryForList(type, sqlId, params));
    }

    public <T> List<T> queryForList(Class<T> type, String sqlId, Map<String, ?> params) {
        return query(type, statements.getProperty(sqlId), params);
    }

    public <T> List<T> selectAll(Class<T> type) {
        return query(type, "select * from " + table(type), Map.of());
    }

    public int queryForInt(String sqlId, Map<String, ?> params) {
        return jdbc.queryForObject(statements.getProperty(sqlId), params, Integer.class);
    }

    public boolean exists(Class<?> type, Object id) {
        return !query(type, "select * from " + table(type) + whereKey(type), Map.of(key(type), id)).isEmpty();
    }

    public int insert(Object entity) {
        return new SimpleJdbcInsert(jdbc.getJdbcTemplate()).withTableName(table(entity.getClass())).execute(params(entity));
    }

    public int update(Object entity) {
        return update(entity, false);
    }

    public int updateFieldsNotNull(Object entity) {
        return update(entity, true);
    }

    public int delete(Class<?> type, Object id) {
        return jdbc.update("delete from " + table(type) + whereKey(type), Map.of(key(type), id));
    }

    public int[] batchUpdate(String sqlId, List<Map<String, Object>> params) {
        return jdbc.batchUpdate(statements.getProperty(sqlId), SqlParameterSourceUtils.createBatch(params));
    }

    private int update(Object entity, boolean notNullOnly) {
        String set = fields(entity.getClass()).stream().filter(field -> !notNullOnly || ReflectionUtils.getField(field, entity) != null)
                .map(field -> column(field) + " = :" + column(field)).collect(Collectors.joining(", "));
        return jdbc.update("update " + table(entity.getClass()) + " set " + set + whereKey(entity.getClass()), params(entity));
    }

    private <T> List<T> query(Class<T> type, String sql, Map<String, ?> params) {
        return jdbc.query(sql, params, (rs, row) -> {
            T entity = BeanUtils.instantiateClass(type);
            for (Field field : fields(type)) {
                ReflectionUtils.setField(field, entity, rs.getObject(column(field), field.getType()));
            }
            return entity;
        });
    }

    private static Map<String, Object> params(Object entity) {
        Map<String, Object> params = new HashMap<>();
        for (Field field : fields(entity.getClass())) {
            params.put(column(field), ReflectionUtils.getField(field, entity));
        }
        return params;
    }

    private static List<Field> fields(Class<?> type) {
        return Arrays.stream(type.getDeclaredFields())
                .filter(field -> !Modifier.isTransient(field.getModifiers()) && field.trySetAccessible()).toList();
    }

    private static String key(Class<?> type) {
        return column(fields(type).get(0));
    }

    private static String whereKey(Class<?> type) {
        return " where " + key(type) + " = :" + key(type);
    }

    private static String column(Field field) {
        return snakeCase(field.getName());
    }

    private static String table(Class<?> type) {
        return snakeCase(type.getSimpleName());
    }

    private static String snakeCase(String name) {
        return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }
}
