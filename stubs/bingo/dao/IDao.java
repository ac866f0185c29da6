// Stand-in for the platform's data access interface.
package bingo.dao;

import java.util.List;
import java.util.Map;

public interface IDao {
    public <T> T queryForObject(Class<T> type, String sqlId, Map<String, ?> params);

    public <T> List<T> queryForList(Class<T> type, String sqlId, Map<String, ?> params);

    public <T> List<T> selectAll(Class<T> type);

    public int queryForInt(String sqlId, Map<String, ?> params);

    public boolean exists(Class<?> type, Object id);

    public int insert(Object entity);

    public int update(Object entity);

    public int updateFieldsNotNull(Object entity);

    public int delete(Class<?> type, Object id);

    public int[] batchUpdate(String sqlId, List<Map<String, Object>> params);
}
