// The admin pages' script: lists one page of rows of the actions at base, filtered by name, and
// adds, edits, saves and deletes rows through the form #form, whose inputs are named as the fields.
var $ = function (id) { return document.getElementById(id); };

// Posts params to an action and gives the data of its JSON result; a failure is shown in #error.
function call(base, action, params) {
    $('error').textContent = '';
    return fetch(base + '/' + action, {method: 'POST', body: new URLSearchParams(params || {})})
        .then(r => r.ok ? r.json() : Promise.reject(r.status + ' ' + r.statusText))
        .then(r => r.code === 0 ? r.data : Promise.reject(r.msg || JSON.stringify(r)))
        .catch(e => { $('error').textContent = action + ' failed: ' + e; throw e; });
}

// Fills the datalist id with options {value, label}.
function options(id, list) {
    $(id).replaceChildren(...list.map(o => new Option(o.label, o.value)));
}

function crud(base, fields) {
    var form = $('form'), page = 1, pages = 1, editing = {};
    function load(n) {
        call(base, 'pageData', {pageNumber: n, pageSize: 10, name: $('name').value}).then(data => {
            page = n;
            pages = Math.max(data.pager.pageCount, 1);
            $('pager').textContent = 'page ' + page + ' of ' + pages + ', ' + data.total + ' rows';
            $('rows').replaceChildren(...data.list.map(row => {
                var tr = document.createElement('tr');
                fields.forEach(f => tr.insertCell().textContent = row[f] == null ? '' : row[f]);
                var edit = document.createElement('button'), del = document.createElement('button');
                edit.textContent = 'Edit';
                edit.onclick = () => { form.reset(); editing = row; for (var f in row) if (form.elements[f]) form.elements[f].value = row[f] == null ? '' : row[f]; };
                del.textContent = 'Delete';
                del.onclick = () => confirm('Delete ' + row.menuName + '?') && call(base, 'doDelete', {id: row.id}).then(() => load(page));
                tr.insertCell().append(edit, ' ', del);
                return tr;
            }));
        });
    }
    form.onsubmit = e => {
        e.preventDefault();
        // an edited row keeps the columns that the form does not show
        var item = Object.assign({}, editing);
        for (var input of form.elements) if (input.name) item[input.name] = input.value === '' ? null : input.value;
        call(base, 'doHandle', {data: JSON.stringify([item])}).then(() => { form.reset(); load(page); });
    };
    form.onreset = () => editing = {};
    $('search').onclick = () => load(1);
    $('prev').onclick = () => page > 1 && load(page - 1);
    $('next').onclick = () => page < pages && load(page + 1);
    $('head').replaceChildren(...fields.concat('').map(f => { var th = document.createElement('th'); th.textContent = f; return th; }));
    load(1);
}
